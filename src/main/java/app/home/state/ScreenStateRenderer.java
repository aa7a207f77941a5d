/*
 * Stores the callbacks, label, enabled flag and the two view models. On each invocation it calls
 * HomeScreenKt.HomeScreen with them, followed by the composer and a flag value.
 */
package app.home.state;

import com.dorvivik.feature.home.HomeViewModel;
import com.dorvivik.feature.home.NotificationCenterViewModel;

public final class ScreenStateRenderer implements o8.e_2 {
    public final o8.j_2 onAction;
    public final o8.c_2 onAlert;
    public final o8.e_2 onNavigate;
    public final o8.c_2 onPick;
    public final o8.a_2 onBack;
    public final o8.a_2 onRefresh;
    public final o8.a_2 onDismiss;
    public final o8.a_2 onOpen;
    public final o8.a_2 onRetry;
    public final o8.a_2 onLogin;
    public final String label;
    public final o8.a_2 onHelp;
    public final boolean enabled;
    public final HomeViewModel viewModel;
    public final NotificationCenterViewModel notificationCenter;

    public ScreenStateRenderer(o8.j_2 onAction, o8.c_2 onAlert, o8.e_2 onNavigate, o8.c_2 onPick, o8.a_2 onBack,
            o8.a_2 onRefresh, o8.a_2 onDismiss, o8.a_2 onOpen, o8.a_2 onRetry, o8.a_2 onLogin, String label,
            o8.a_2 onHelp, boolean enabled, HomeViewModel viewModel, NotificationCenterViewModel notificationCenter,
            int dirty) {
        this.onAction = onAction;
        this.onAlert = onAlert;
        this.onNavigate = onNavigate;
        this.onPick = onPick;
        this.onBack = onBack;
        this.onRefresh = onRefresh;
        this.onDismiss = onDismiss;
        this.onOpen = onOpen;
        this.onRetry = onRetry;
        this.onLogin = onLogin;
        this.label = label;
        this.onHelp = onHelp;
        this.enabled = enabled;
        this.viewModel = viewModel;
        this.notificationCenter = notificationCenter;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The composer must be a k0.m_2, or the cast throws ClassCastException.
        k0.m_2 composerImpl = (k0.m_2) composer;
        // The flags passed on are computed here as k0.b_2.r(1).
        int updatedFlags = k0.b_2.r(1);
        // Argument order must match HomeScreen's parameters. The seven o8.a_2 callbacks share one
        // type, so swapping any of them still compiles and silently rewires the screen.
        HomeScreenKt.HomeScreen(onAction, onAlert, onNavigate, onPick, onBack, onRefresh, onDismiss, onOpen,
                onRetry, onLogin, label, onHelp, enabled, viewModel, notificationCenter, composerImpl, updatedFlags);
        return c8.z_2.a;
    }
}

package app.ui2;

import app.log.ActivationScreens;

import app.ui4.AppColorsRed;


/**
 * Holds fixed arguments for ActivationScreens.InfoScreen and passes them unchanged on every
 * invoke.
 */
public final class ContentInvoker implements kotlin.jvm.functions.Function2 {
    public final String title;
    public final String subtitle;
    public final AppColorsRed variant;
    public final String label;
    public final kotlin.jvm.functions.Function0 onAction;
    public final String message;
    public final int flags;

    public ContentInvoker(String title, String subtitle, AppColorsRed variant, String label, kotlin.jvm.functions.Function0 onAction, String message, int flags) {
        this.title = title;
        this.subtitle = subtitle;
        this.variant = variant;
        this.label = label;
        this.onAction = onAction;
        this.message = message;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) p1;
        ((Integer) p2).getClass();
        // Bit 0 is always set before r: flags 6 becomes 7 and flags 7 stays 7. p2 only has to be a
        // non-null Integer.
        int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(flags | 1);
        ActivationScreens.InfoScreen(this.title, this.subtitle, this.variant, this.label, this.onAction, this.message, composer, changed);
        return kotlin.Unit.INSTANCE;
    }
}

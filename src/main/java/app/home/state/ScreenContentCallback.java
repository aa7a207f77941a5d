/*
 * Captures every argument HomeScreenKt.HomeScreenContent needs when constructed. Each time it is
 * invoked with a composer and change flags, it calls that function with the stored values in a
 * fixed order. The fields are final and set once, so every invocation passes the same references,
 * and only the composer and the flags vary between calls.
 */
package app.home.state;

import android.content.Context;

import com.dorvivik.feature.home.HomeViewModel;
import com.dorvivik.feature.home.NotificationCenterViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import k0.v2_2;

public final class ScreenContentCallback implements o8.e_2 {
    /**
     * Declared as List but filled from an e8.c_2 constructor argument, which compiles only because
     * e8.c_2 is assignable to List.
     */
    public final List sections;
    public final int sectionIndex;
    public final a9.d0_2 scope;
    public final k0.d1_2 dialogState;
    public final Map topItems;
    public final HomeViewModel viewModel;
    public final o8.a_2 onBack;
    public final Context context;
    public final k0.d1_2 expiryState;
    public final k0.d1_2 renewalState;
    public final o8.a_2 onRenewalRequest;
    public final o8.a_2 onRenewalCancel;
    public final o8.a_2 onRenewalLater;
    public final o8.a_2 onRetry;
    public final k0.d1_2 newsState;
    /**
     * title, subtitle and versionLabel are all Strings, so swapping any two still compiles; only
     * their position in the call keeps them apart.
     */
    public final String title;
    public final k0.d1_2 focusState;
    public final String subtitle;
    public final k0.d1_2 heroState;
    /**
     * Typed v2_2 while the constructor takes k0.d1_2, so k0.d1_2 must be assignable to v2_2; the
     * same holds for peliculasState and uiState.
     */
    public final v2_2 emisorasState;
    public final v2_2 peliculasState;
    public final k0.d1_2 categoriesState;
    /**
     * These five lists share the raw List type, so their order in the constructor and in the call
     * has to line up by hand.
     */
    public final List liveStreams;
    public final List channels;
    public final List continueWatching;
    public final List movies;
    public final List series;
    public final ArrayList featured;
    public final k0.d1_2 unavailableItemState;
    public final o8.a_2 onPrimary;
    public final k0.d1_2 selectedNotificationState;
    public final NotificationCenterViewModel notificationCenter;
    public final k0.d1_2 notificationsState;
    public final o8.e_2 onPlay;
    public final o8.c_2 onChannelOpen;
    public final o8.c_2 onSectionOpen;
    public final k0.c1_2 focusedRow;
    public final p.c_2 scrollState;
    public final u0.t_2 heroFocus;
    public final u0.t_2 menuFocus;
    public final u0.t_2 contentFocus;
    public final k0.d1_2 playRequestedState;
    public final k0.d1_2 menuExpandedState;
    public final String versionLabel;
    public final k0.d1_2 errorState;
    public final v2_2 uiState;
    /**
     * onEvent is passed through like the other callbacks; this class never calls it itself.
     */
    public final o8.c_2 onEvent;
    public final List rows;
    public final k0.c1_2 focusedColumn;
    public final k0.k1_2 clock;
    public final k0.d1_2 searchState;
    public final k0.d1_2 heroSizeState;

    /**
     * Each parameter is stored in the field of the same name, and sectionIndex is the only
     * primitive among them.
     */
    public ScreenContentCallback(e8.c_2 sections, int sectionIndex, a9.d0_2 scope, k0.d1_2 dialogState,
            Map topItems, HomeViewModel viewModel, o8.a_2 onBack, Context context, k0.d1_2 expiryState,
            k0.d1_2 renewalState, o8.a_2 onRenewalRequest, o8.a_2 onRenewalCancel, o8.a_2 onRenewalLater,
            o8.a_2 onRetry, k0.d1_2 newsState, String title, k0.d1_2 focusState, String subtitle, k0.d1_2 heroState,
            k0.d1_2 emisorasState, k0.d1_2 peliculasState, k0.d1_2 categoriesState, List liveStreams,
            List channels, List continueWatching, List movies, List series, ArrayList featured,
            k0.d1_2 unavailableItemState, o8.a_2 onPrimary, k0.d1_2 selectedNotificationState,
            NotificationCenterViewModel notificationCenter, k0.d1_2 notificationsState, o8.e_2 onPlay,
            o8.c_2 onChannelOpen, o8.c_2 onSectionOpen, k0.c1_2 focusedRow, p.c_2 scrollState, u0.t_2 heroFocus,
            u0.t_2 menuFocus, u0.t_2 contentFocus, k0.d1_2 playRequestedState, k0.d1_2 menuExpandedState,
            String versionLabel, k0.d1_2 errorState, k0.d1_2 uiState, o8.c_2 onEvent, List rows,
            k0.c1_2 focusedColumn, k0.k1_2 clock, k0.d1_2 searchState, k0.d1_2 heroSizeState) {
        this.sections = sections;
        this.sectionIndex = sectionIndex;
        this.scope = scope;
        this.dialogState = dialogState;
        this.topItems = topItems;
        this.viewModel = viewModel;
        this.onBack = onBack;
        this.context = context;
        this.expiryState = expiryState;
        this.renewalState = renewalState;
        this.onRenewalRequest = onRenewalRequest;
        this.onRenewalCancel = onRenewalCancel;
        this.onRenewalLater = onRenewalLater;
        this.onRetry = onRetry;
        this.newsState = newsState;
        this.title = title;
        this.focusState = focusState;
        this.subtitle = subtitle;
        this.heroState = heroState;
        this.emisorasState = emisorasState;
        this.peliculasState = peliculasState;
        this.categoriesState = categoriesState;
        this.liveStreams = liveStreams;
        this.channels = channels;
        this.continueWatching = continueWatching;
        this.movies = movies;
        this.series = series;
        this.featured = featured;
        this.unavailableItemState = unavailableItemState;
        this.onPrimary = onPrimary;
        this.selectedNotificationState = selectedNotificationState;
        this.notificationCenter = notificationCenter;
        this.notificationsState = notificationsState;
        this.onPlay = onPlay;
        this.onChannelOpen = onChannelOpen;
        this.onSectionOpen = onSectionOpen;
        this.focusedRow = focusedRow;
        this.scrollState = scrollState;
        this.heroFocus = heroFocus;
        this.menuFocus = menuFocus;
        this.contentFocus = contentFocus;
        this.playRequestedState = playRequestedState;
        this.menuExpandedState = menuExpandedState;
        this.versionLabel = versionLabel;
        this.errorState = errorState;
        this.uiState = uiState;
        this.onEvent = onEvent;
        this.rows = rows;
        this.focusedColumn = focusedColumn;
        this.clock = clock;
        this.searchState = searchState;
        this.heroSizeState = heroSizeState;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The cast requires a k0.m_2 composer; any other type throws ClassCastException here.
        k0.m_2 composerImpl = (k0.m_2) composer;
        // Unboxing throws NullPointerException on a null changed value and ClassCastException on a
        // non-Integer.
        int changedFlags = (Integer) changed;
        // Arguments follow the constructor's field order, with composerImpl and changedFlags
        // appended last. Reordering any of the many same-typed arguments, such as the k0.d1_2
        // states or the o8.a_2 callbacks, would still compile but would wire in the wrong value.
        HomeScreenKt.HomeScreenContent(sections, sectionIndex, scope, dialogState, topItems, viewModel, onBack,
                context, expiryState, renewalState, onRenewalRequest, onRenewalCancel, onRenewalLater, onRetry,
                newsState, title, focusState, subtitle, heroState, emisorasState, peliculasState, categoriesState,
                liveStreams, channels, continueWatching, movies, series, featured, unavailableItemState, onPrimary,
                selectedNotificationState, notificationCenter, notificationsState, onPlay, onChannelOpen,
                onSectionOpen, focusedRow, scrollState, heroFocus, menuFocus, contentFocus, playRequestedState,
                menuExpandedState, versionLabel, errorState, uiState, onEvent, rows, focusedColumn, clock,
                searchState, heroSizeState, composerImpl, changedFlags);
        return c8.z_2.a;
    }
}

/*
 * Reacts to a click on a home row. The handler's eventType picks the row by ordinal, the Integer
 * argument picks the item, and the matching callback, view model call or state holder is invoked.
 * Every click is first logged to Telemetry. Each playback path sets playRequestedState to TRUE
 * before calling onPlay, and a lookup that yields null changes nothing.
 */
package app.home.state;

import app.schedule.ActivationStatus;
import app.schedule.FeaturedItem;
import app.schedule.NotificationItem;
import app.schedule.NotificationStatus;
import app.schedule.Sections;
import app.telemetry.EventQueue;
import app.telemetry.Telemetry;
import com.dorvivik.core.model.UpstreamLiveStream;
import com.dorvivik.core.network.cache.SeriesCacheEntity;
import com.dorvivik.core.network.cache.VodCacheEntity;
import com.dorvivik.feature.home.HomeViewModel;
import com.dorvivik.feature.home.NotificationCenterViewModel;

import java.util.ArrayList;
import java.util.List;

/** Handles a click on the item at the given index of one home section. */
public final class HomeEventHandler implements o8.c_2 {
    /**
     * Its ordinal selects the switch branch, and its label goes into the telemetry action.
     */
    public final ActivationStatus eventType;
    public final o8.a_2 onPrimary;
    public final HomeViewModel viewModel;
    public final o8.c_2 onChannelOpen;
    public final o8.c_2 onSectionOpen;
    public final List liveStreams;
    public final List channels;
    public final List continueWatching;
    public final List movies;
    public final List series;
    public final ArrayList featured;
    public final k0.d1_2 notificationsState;
    public final NotificationCenterViewModel notificationCenter;
    public final k0.d1_2 selectedNotificationState;
    public final k0.d1_2 uiState;
    public final o8.e_2 onPlay;
    public final k0.d1_2 playRequestedState;
    public final k0.d1_2 unavailableItemState;

    public HomeEventHandler(ActivationStatus eventType, o8.a_2 onPrimary, HomeViewModel viewModel,
            o8.c_2 onChannelOpen, o8.c_2 onSectionOpen, List liveStreams, List channels, List continueWatching,
            List movies, List series, ArrayList featured, k0.d1_2 notificationsState,
            NotificationCenterViewModel notificationCenter, k0.d1_2 selectedNotificationState, k0.d1_2 uiState,
            o8.e_2 onPlay, k0.d1_2 playRequestedState, k0.d1_2 unavailableItemState) {
        this.eventType = eventType;
        this.onPrimary = onPrimary;
        this.viewModel = viewModel;
        this.onChannelOpen = onChannelOpen;
        this.onSectionOpen = onSectionOpen;
        this.liveStreams = liveStreams;
        this.channels = channels;
        this.continueWatching = continueWatching;
        this.movies = movies;
        this.series = series;
        this.featured = featured;
        this.notificationsState = notificationsState;
        this.notificationCenter = notificationCenter;
        this.selectedNotificationState = selectedNotificationState;
        this.uiState = uiState;
        this.onPlay = onPlay;
        this.playRequestedState = playRequestedState;
        this.unavailableItemState = unavailableItemState;
    }

    @Override
    public final Object invoke(Object index) {
        // Unboxing throws NullPointerException on a null index and ClassCastException on a
        // non-Integer.
        int adjustedIndex = (Integer) index;
        EventQueue queue = Telemetry.queue;
        List sections = Sections.ALL;
        // The logged action is "inicio:" followed by the label, so a label X logs "inicio:X".
        Telemetry.logAction("inicio:".concat(eventType.label));
        switch (eventType.ordinal()) {
            case 0:
                {
                    // Ordinal 0 ignores the index entirely.
                    onPrimary.invoke();
                    break;
                }
            case 1:
                {
                    // Ordinal 1: a notification with status RESUELTO is acknowledged through the
                    // notification center and is not selected; a notification with any other
                    // status is stored in selectedNotificationState.
                    NotificationItem notificationItem =
                            (NotificationItem) d8.n_2.z0(adjustedIndex, (List) notificationsState.getValue());
                    if (notificationItem != null) {
                        if (notificationItem.status == NotificationStatus.RESUELTO) {
                            notificationCenter.entendido$home_release(notificationItem);
                            break;
                        }
                        selectedNotificationState.setValue(notificationItem);
                    }
                    break;
                }
            case 2:
                {
                    // Ordinal 2: index 0 plays the cover from the current UI state, index 1 calls
                    // cambiarPortada, and any other index, including negative ones, calls
                    // alternarTipoDePortada.
                    if (adjustedIndex != 0) {
                        if (adjustedIndex != 1) {
                            viewModel.alternarTipoDePortada();
                            break;
                        }
                        viewModel.cambiarPortada();
                        break;
                    }
                    ContentRef portada = ((HomeUiState) uiState.getValue()).portada;
                    // With no cover in the state, the click does nothing and playRequestedState
                    // stays untouched.
                    if (portada != null) {
                        // The flag is set before onPlay, so it is already TRUE when the play
                        // callback runs.
                        playRequestedState.setValue(Boolean.TRUE);
                        onPlay.invoke(portada.id, portada.type);
                    }
                    break;
                }
            case 3:
                {
                    // Ordinal 3: index 0 opens channels with -1 as the id, index 1 opens "movies",
                    // and every other index, for example 5, opens "series".
                    if (adjustedIndex != 0) {
                        if (adjustedIndex != 1) {
                            onSectionOpen.invoke("series");
                            break;
                        }
                        onSectionOpen.invoke("movies");
                        break;
                    }
                    onChannelOpen.invoke(-1);
                    break;
                }
            case 4:
                {
                    UpstreamLiveStream stream = (UpstreamLiveStream) d8.n_2.z0(adjustedIndex, liveStreams);
                    if (stream != null) {
                        Integer streamId = stream.getStreamId();
                        // Ordinal 4: a stream without an id is skipped rather than passed on as
                        // null.
                        if (streamId != null) {
                            onChannelOpen.invoke(streamId);
                        }
                    }
                    break;
                }
            case 5:
                {
                    // Ordinal 5 passes the channel entry's streamId to the same onChannelOpen
                    // callback that ordinal 4 uses.
                    ChannelEntry channel = (ChannelEntry) d8.n_2.z0(adjustedIndex, channels);
                    if (channel != null) {
                        onChannelOpen.invoke(channel.streamId);
                    }
                    break;
                }
            case 6:
                {
                    SeguirViendoItem seguir = (SeguirViendoItem) d8.n_2.z0(adjustedIndex, continueWatching);
                    if (seguir != null) {
                        // Ordinal 6: an unavailable continue-watching item is stored in
                        // unavailableItemState instead of being played.
                        if (seguir.unavailable) {
                            unavailableItemState.setValue(seguir);
                            break;
                        }
                        playRequestedState.setValue(Boolean.TRUE);
                        onPlay.invoke(seguir.id, seguir.type);
                    }
                    break;
                }
            case 7:
                {
                    // Ordinals 7 and 8 play cached entries with the fixed types "vod" and
                    // "series", while ordinals 2, 6 and 9 take the type from the item itself.
                    VodCacheEntity entity = (VodCacheEntity) d8.n_2.z0(adjustedIndex, movies);
                    if (entity != null) {
                        playRequestedState.setValue(Boolean.TRUE);
                        onPlay.invoke(entity.getVodId(), "vod");
                    }
                    break;
                }
            case 8:
                {
                    SeriesCacheEntity entity = (SeriesCacheEntity) d8.n_2.z0(adjustedIndex, series);
                    if (entity != null) {
                        playRequestedState.setValue(Boolean.TRUE);
                        onPlay.invoke(entity.getSeriesId(), "series");
                    }
                    break;
                }
            case 9:
                {
                    FeaturedItem item = (FeaturedItem) d8.n_2.z0(adjustedIndex, featured);
                    if (item != null) {
                        // Requires item.content to be non-null; only the item itself is
                        // null-checked.
                        ContentRef content = item.content;
                        playRequestedState.setValue(Boolean.TRUE);
                        onPlay.invoke(content.id, content.type);
                    }
                    break;
                }
            default:
                // Ordinals from 10 up have no branch and throw.
                throw new a2.e_2(0);
        }
        return c8.z_2.a;
    }
}

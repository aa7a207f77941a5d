/*
 * Applies each value from the player's flows to a PlayerViewModel, with branch choosing the
 * target. Plain fields take the buffer profile, ajusteAudio, ajusteSubtitulos and pasoDirectoHdmi.
 * The _uiState MutableStateFlow takes the image mode, vpnConectada, the error-clearing step and
 * proximaComprobacionMs, and ContentCache takes content. Each _uiState write is a read, copy and
 * compareAndSet loop over the whole PlayerUiState with one slot changed, so a write that races
 * another is retried on the newer state instead of undoing it. On VPN loss the engine in use is
 * paused and its playing state saved; reconnection resumes it only if it was playing.
 */
package app.player;

import androidx.media3.common.Player;
import app.profile.BufferProfileParser;
import app.util.Content;
import app.util.ContentCache;
import app.vpn.ErrorKind;
import app.vpn.ImageMode;
import com.dorvivik.feature.player.PlayerViewModel;
import kotlin.coroutines.Continuation;
import org.videolan.libvlc.MediaPlayer;

/**
 * One collector for several flows, where branch selects how an emitted value updates the view
 * model. Every branch returns kotlin.Unit.INSTANCE.
 */
public final class PlayerStateCollector implements kotlinx.coroutines.flow.FlowCollector {
    /**
     * Fixed at construction: 0 to 7 pick a case, and any other value falls to the default branch.
     * Each flow needs its own collector built with the matching index.
     */
    public final int branch;
    /**
     * Plain fields on it are written directly without locking; only the _uiState updates use
     * compareAndSet.
     */
    public final PlayerViewModel viewModel;

    /**
     * No check is made on branch, so an unexpected value just routes every emission to the default
     * branch.
     */
    public PlayerStateCollector(PlayerViewModel viewModel, int branch) {
        this.branch = branch;
        this.viewModel = viewModel;
    }

    /**
     * value is cast unchecked to the type each branch expects, so a mismatched emission throws
     * ClassCastException, and a null in branch 4 or 5 throws NullPointerException on unboxing.
     * Anything thrown here propagates out of the flow's collection. The continuation is not used
     * because no branch suspends.
     */
    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch(this.branch) {
            case 0: {
                // The raw string is parsed on every emission, and the result replaces
                // cachedBufferProfile; _uiState is not touched.
                BufferProfile profile = BufferProfileParser.parse((String)value);
                this.viewModel.cachedBufferProfile = profile;
                return kotlin.Unit.INSTANCE;
            }
            case 1:
                // Branches 1 to 3 store the emission directly in a view-model field, with no
                // parsing and no _uiState update.
                this.viewModel.ajusteAudio = (String)value;
                return kotlin.Unit.INSTANCE;
            case 2:
                // As in branch 1, a null or empty string is stored as it is.
                this.viewModel.ajusteSubtitulos = (String)value;
                return kotlin.Unit.INSTANCE;
            case 3:
                this.viewModel.pasoDirectoHdmi = (Boolean)value;
                return kotlin.Unit.INSTANCE;
            case 4: {
                // Unboxed at once, so a null emission throws before any field changes.
                boolean fill = (Boolean)value;
                PlayerViewModel model = this.viewModel;
                // The field is updated on every emission, even when the image mode in _uiState is
                // left alone below.
                model.llenarDeConfiguracion = fill;
                // While formatoDelTitulo is set, _uiState keeps its current image mode and only
                // llenarDeConfiguracion changes. When it is null, this setting decides the mode.
                if (model.formatoDelTitulo == null) {
                    // The loop reads the state, builds a copy from that snapshot, and installs it
                    // only if the state is still that snapshot. If another writer got in first,
                    // compareAndSet returns false and the copy is rebuilt from the newer value, so
                    // neither update is lost.
                    kotlinx.coroutines.flow.MutableStateFlow state = (kotlinx.coroutines.flow.MutableStateFlow)model._uiState;

                    Object current;
                    // copy takes every PlayerUiState field by position. Here only the image-mode
                    // slot, the one after getSarDen, differs: true gives ImageMode.LLENAR and
                    // false gives ImageMode.AJUSTADO. Adding or reordering a PlayerUiState field
                    // means editing every copy call in this class.
                    do {
                        // For example, if vpnConectada changes between this read and
                        // compareAndSet, the first attempt fails, and the retry carries the new
                        // vpnConectada along with the image mode.
                        current = state.getValue();
                    } while(!state.compareAndSet(current, ((PlayerUiState)current).copy(
                            ((PlayerUiState)current).getState(), ((PlayerUiState)current).getErrorKind(), ((PlayerUiState)current).getYaNoDisponible(),
                            ((PlayerUiState)current).getFaseReconexion(), ((PlayerUiState)current).getReconexionPorCorte(), ((PlayerUiState)current).getProximaComprobacionMs(),
                            ((PlayerUiState)current).getNoArranca(), ((PlayerUiState)current).getNoSePuedeVer(), ((PlayerUiState)current).getTitle(),
                            ((PlayerUiState)current).getStreamUrl(), ((PlayerUiState)current).getContentId(), ((PlayerUiState)current).getContentType(),
                            ((PlayerUiState)current).getPositionMs(), ((PlayerUiState)current).getDurationMs(), ((PlayerUiState)current).getControlsVisible(),
                            ((PlayerUiState)current).getResolution(), ((PlayerUiState)current).getBitrate(), ((PlayerUiState)current).getUsingFallbackPlayer(),
                            ((PlayerUiState)current).getVideoAncho(), ((PlayerUiState)current).getVideoAlto(), ((PlayerUiState)current).getSarNum(),
                            ((PlayerUiState)current).getSarDen(), fill ? ImageMode.LLENAR : ImageMode.AJUSTADO, ((PlayerUiState)current).getRating(),
                            ((PlayerUiState)current).getYear(), ((PlayerUiState)current).getGenre(), ((PlayerUiState)current).getPlot(),
                            ((PlayerUiState)current).getCast(), ((PlayerUiState)current).getDirector(), ((PlayerUiState)current).getLogoUrl(),
                            ((PlayerUiState)current).isContentEnded(), ((PlayerUiState)current).getNextEpisode(), ((PlayerUiState)current).getAutoplayCountdown(),
                            ((PlayerUiState)current).getShowAutoplayOverlay(), ((PlayerUiState)current).getAvanzando(), ((PlayerUiState)current).getYaEmpezo(),
                            ((PlayerUiState)current).getShowResumeDialog(), ((PlayerUiState)current).getResumePositionMs(), ((PlayerUiState)current).getResumeDurationMs(),
                            ((PlayerUiState)current).getResumeCompleted(), ((PlayerUiState)current).getResumeWatchedAt(), ((PlayerUiState)current).getExitPlayer(),
                            ((PlayerUiState)current).getVpnConectada(), ((PlayerUiState)current).getSerieTitulo(), ((PlayerUiState)current).getTemporada(),
                            ((PlayerUiState)current).getEpisodio(), ((PlayerUiState)current).getTituloEpisodio(), ((PlayerUiState)current).getSinopsisEpisodio(),
                            ((PlayerUiState)current).getPistasAudio(), ((PlayerUiState)current).getPistasSubtitulos(), ((PlayerUiState)current).getSubtitulosNo(), ((PlayerUiState)current).getErrorCode(), ((PlayerUiState)current).getTemporadaYEpisodioSiguiente())));
                }

                return kotlin.Unit.INSTANCE;
            }
            case 5: {
                // Unboxed at once, so a null emission throws before any state changes.
                boolean vpnActive = (Boolean)value;
                PlayerViewModel model = this.viewModel;
                // vpnConectada in _uiState is updated first on every emission, before any player
                // is paused or resumed.
                kotlinx.coroutines.flow.MutableStateFlow state = (kotlinx.coroutines.flow.MutableStateFlow)model._uiState;

                Object current;
                // Only the vpnConectada slot, the one after getExitPlayer, takes vpnActive; every
                // other field comes from the snapshot.
                do {
                    current = state.getValue();
                } while(!state.compareAndSet(current, ((PlayerUiState)current).copy(
                        ((PlayerUiState)current).getState(), ((PlayerUiState)current).getErrorKind(), ((PlayerUiState)current).getYaNoDisponible(),
                        ((PlayerUiState)current).getFaseReconexion(), ((PlayerUiState)current).getReconexionPorCorte(), ((PlayerUiState)current).getProximaComprobacionMs(),
                        ((PlayerUiState)current).getNoArranca(), ((PlayerUiState)current).getNoSePuedeVer(), ((PlayerUiState)current).getTitle(),
                        ((PlayerUiState)current).getStreamUrl(), ((PlayerUiState)current).getContentId(), ((PlayerUiState)current).getContentType(),
                        ((PlayerUiState)current).getPositionMs(), ((PlayerUiState)current).getDurationMs(), ((PlayerUiState)current).getControlsVisible(),
                        ((PlayerUiState)current).getResolution(), ((PlayerUiState)current).getBitrate(), ((PlayerUiState)current).getUsingFallbackPlayer(),
                        ((PlayerUiState)current).getVideoAncho(), ((PlayerUiState)current).getVideoAlto(), ((PlayerUiState)current).getSarNum(),
                        ((PlayerUiState)current).getSarDen(), ((PlayerUiState)current).getModoImagen(), ((PlayerUiState)current).getRating(),
                        ((PlayerUiState)current).getYear(), ((PlayerUiState)current).getGenre(), ((PlayerUiState)current).getPlot(),
                        ((PlayerUiState)current).getCast(), ((PlayerUiState)current).getDirector(), ((PlayerUiState)current).getLogoUrl(),
                        ((PlayerUiState)current).isContentEnded(), ((PlayerUiState)current).getNextEpisode(), ((PlayerUiState)current).getAutoplayCountdown(),
                        ((PlayerUiState)current).getShowAutoplayOverlay(), ((PlayerUiState)current).getAvanzando(), ((PlayerUiState)current).getYaEmpezo(),
                        ((PlayerUiState)current).getShowResumeDialog(), ((PlayerUiState)current).getResumePositionMs(), ((PlayerUiState)current).getResumeDurationMs(),
                        ((PlayerUiState)current).getResumeCompleted(), ((PlayerUiState)current).getResumeWatchedAt(), ((PlayerUiState)current).getExitPlayer(),
                        vpnActive, ((PlayerUiState)current).getSerieTitulo(), ((PlayerUiState)current).getTemporada(),
                        ((PlayerUiState)current).getEpisodio(), ((PlayerUiState)current).getTituloEpisodio(), ((PlayerUiState)current).getSinopsisEpisodio(),
                        ((PlayerUiState)current).getPistasAudio(), ((PlayerUiState)current).getPistasSubtitulos(), ((PlayerUiState)current).getSubtitulosNo(), ((PlayerUiState)current).getErrorCode(), ((PlayerUiState)current).getTemporadaYEpisodioSiguiente())));
                // VLC comes first: ExoPlayer is looked at only when vlcEngine is null, so when
                // both exist, ExoPlayer is left alone.
                VlcPlayer vlc = model.vlcEngine;
                if (vlc != null) {
                    // On loss, the playing state is read before pause() is called, so it reflects
                    // playback as it was when the VPN dropped.
                    if (!vpnActive) {
                        // A null mediaPlayer counts as not playing, so a later reconnection will
                        // not resume it.
                        MediaPlayer mediaPlayer = vlc.mediaPlayer;
                        model.wasPlayingBeforeVpnLoss = mediaPlayer != null && mediaPlayer.isPlaying();
                        // The pause is mirrored into _uiState as PlaybackState.PAUSED in the state
                        // slot, with the rest copied.
                        vlc.pause();
                        kotlinx.coroutines.flow.MutableStateFlow pausedState = (kotlinx.coroutines.flow.MutableStateFlow)model._uiState;

                        Object pausedCurrent;
                        do {
                            // Each retry copies from the latest snapshot, so the vpnConectada
                            // value written just above is kept.
                            pausedCurrent = pausedState.getValue();
                        } while(!pausedState.compareAndSet(pausedCurrent, ((PlayerUiState)pausedCurrent).copy(
                                PlaybackState.PAUSED, ((PlayerUiState)pausedCurrent).getErrorKind(), ((PlayerUiState)pausedCurrent).getYaNoDisponible(),
                                ((PlayerUiState)pausedCurrent).getFaseReconexion(), ((PlayerUiState)pausedCurrent).getReconexionPorCorte(), ((PlayerUiState)pausedCurrent).getProximaComprobacionMs(),
                                ((PlayerUiState)pausedCurrent).getNoArranca(), ((PlayerUiState)pausedCurrent).getNoSePuedeVer(), ((PlayerUiState)pausedCurrent).getTitle(),
                                ((PlayerUiState)pausedCurrent).getStreamUrl(), ((PlayerUiState)pausedCurrent).getContentId(), ((PlayerUiState)pausedCurrent).getContentType(),
                                ((PlayerUiState)pausedCurrent).getPositionMs(), ((PlayerUiState)pausedCurrent).getDurationMs(), ((PlayerUiState)pausedCurrent).getControlsVisible(),
                                ((PlayerUiState)pausedCurrent).getResolution(), ((PlayerUiState)pausedCurrent).getBitrate(), ((PlayerUiState)pausedCurrent).getUsingFallbackPlayer(),
                                ((PlayerUiState)pausedCurrent).getVideoAncho(), ((PlayerUiState)pausedCurrent).getVideoAlto(), ((PlayerUiState)pausedCurrent).getSarNum(),
                                ((PlayerUiState)pausedCurrent).getSarDen(), ((PlayerUiState)pausedCurrent).getModoImagen(), ((PlayerUiState)pausedCurrent).getRating(),
                                ((PlayerUiState)pausedCurrent).getYear(), ((PlayerUiState)pausedCurrent).getGenre(), ((PlayerUiState)pausedCurrent).getPlot(),
                                ((PlayerUiState)pausedCurrent).getCast(), ((PlayerUiState)pausedCurrent).getDirector(), ((PlayerUiState)pausedCurrent).getLogoUrl(),
                                ((PlayerUiState)pausedCurrent).isContentEnded(), ((PlayerUiState)pausedCurrent).getNextEpisode(), ((PlayerUiState)pausedCurrent).getAutoplayCountdown(),
                                ((PlayerUiState)pausedCurrent).getShowAutoplayOverlay(), ((PlayerUiState)pausedCurrent).getAvanzando(), ((PlayerUiState)pausedCurrent).getYaEmpezo(),
                                ((PlayerUiState)pausedCurrent).getShowResumeDialog(), ((PlayerUiState)pausedCurrent).getResumePositionMs(), ((PlayerUiState)pausedCurrent).getResumeDurationMs(),
                                ((PlayerUiState)pausedCurrent).getResumeCompleted(), ((PlayerUiState)pausedCurrent).getResumeWatchedAt(), ((PlayerUiState)pausedCurrent).getExitPlayer(),
                                ((PlayerUiState)pausedCurrent).getVpnConectada(), ((PlayerUiState)pausedCurrent).getSerieTitulo(), ((PlayerUiState)pausedCurrent).getTemporada(),
                                ((PlayerUiState)pausedCurrent).getEpisodio(), ((PlayerUiState)pausedCurrent).getTituloEpisodio(), ((PlayerUiState)pausedCurrent).getSinopsisEpisodio(),
                                ((PlayerUiState)pausedCurrent).getPistasAudio(), ((PlayerUiState)pausedCurrent).getPistasSubtitulos(), ((PlayerUiState)pausedCurrent).getSubtitulosNo(), ((PlayerUiState)pausedCurrent).getErrorCode(), ((PlayerUiState)pausedCurrent).getTemporadaYEpisodioSiguiente())));
                    } else if (model.wasPlayingBeforeVpnLoss) {
                        // Reached only when the VPN is back and the engine was playing at the
                        // loss. If it was not playing then, reconnection leaves it paused and only
                        // vpnConectada changes. Resuming also sets pausadoPorElCliente to false,
                        // and the state slot becomes PlaybackState.PLAYING below.
                        vlc.play();
                        model.pausadoPorElCliente = false;
                        kotlinx.coroutines.flow.MutableStateFlow playingState = (kotlinx.coroutines.flow.MutableStateFlow)model._uiState;

                        Object playingCurrent;
                        do {
                            // Same loop with the first slot set to PlaybackState.PLAYING;
                            // vpnConectada, already set to true above, comes from the fresh
                            // snapshot.
                            playingCurrent = playingState.getValue();
                        } while(!playingState.compareAndSet(playingCurrent, ((PlayerUiState)playingCurrent).copy(
                                PlaybackState.PLAYING, ((PlayerUiState)playingCurrent).getErrorKind(), ((PlayerUiState)playingCurrent).getYaNoDisponible(),
                                ((PlayerUiState)playingCurrent).getFaseReconexion(), ((PlayerUiState)playingCurrent).getReconexionPorCorte(), ((PlayerUiState)playingCurrent).getProximaComprobacionMs(),
                                ((PlayerUiState)playingCurrent).getNoArranca(), ((PlayerUiState)playingCurrent).getNoSePuedeVer(), ((PlayerUiState)playingCurrent).getTitle(),
                                ((PlayerUiState)playingCurrent).getStreamUrl(), ((PlayerUiState)playingCurrent).getContentId(), ((PlayerUiState)playingCurrent).getContentType(),
                                ((PlayerUiState)playingCurrent).getPositionMs(), ((PlayerUiState)playingCurrent).getDurationMs(), ((PlayerUiState)playingCurrent).getControlsVisible(),
                                ((PlayerUiState)playingCurrent).getResolution(), ((PlayerUiState)playingCurrent).getBitrate(), ((PlayerUiState)playingCurrent).getUsingFallbackPlayer(),
                                ((PlayerUiState)playingCurrent).getVideoAncho(), ((PlayerUiState)playingCurrent).getVideoAlto(), ((PlayerUiState)playingCurrent).getSarNum(),
                                ((PlayerUiState)playingCurrent).getSarDen(), ((PlayerUiState)playingCurrent).getModoImagen(), ((PlayerUiState)playingCurrent).getRating(),
                                ((PlayerUiState)playingCurrent).getYear(), ((PlayerUiState)playingCurrent).getGenre(), ((PlayerUiState)playingCurrent).getPlot(),
                                ((PlayerUiState)playingCurrent).getCast(), ((PlayerUiState)playingCurrent).getDirector(), ((PlayerUiState)playingCurrent).getLogoUrl(),
                                ((PlayerUiState)playingCurrent).isContentEnded(), ((PlayerUiState)playingCurrent).getNextEpisode(), ((PlayerUiState)playingCurrent).getAutoplayCountdown(),
                                ((PlayerUiState)playingCurrent).getShowAutoplayOverlay(), ((PlayerUiState)playingCurrent).getAvanzando(), ((PlayerUiState)playingCurrent).getYaEmpezo(),
                                ((PlayerUiState)playingCurrent).getShowResumeDialog(), ((PlayerUiState)playingCurrent).getResumePositionMs(), ((PlayerUiState)playingCurrent).getResumeDurationMs(),
                                ((PlayerUiState)playingCurrent).getResumeCompleted(), ((PlayerUiState)playingCurrent).getResumeWatchedAt(), ((PlayerUiState)playingCurrent).getExitPlayer(),
                                ((PlayerUiState)playingCurrent).getVpnConectada(), ((PlayerUiState)playingCurrent).getSerieTitulo(), ((PlayerUiState)playingCurrent).getTemporada(),
                                ((PlayerUiState)playingCurrent).getEpisodio(), ((PlayerUiState)playingCurrent).getTituloEpisodio(), ((PlayerUiState)playingCurrent).getSinopsisEpisodio(),
                                ((PlayerUiState)playingCurrent).getPistasAudio(), ((PlayerUiState)playingCurrent).getPistasSubtitulos(), ((PlayerUiState)playingCurrent).getSubtitulosNo(), ((PlayerUiState)playingCurrent).getErrorCode(), ((PlayerUiState)playingCurrent).getTemporadaYEpisodioSiguiente())));
                    }
                } else {
                    // ExoPlayer path: if getExoPlayer returns null, only vpnConectada changes.
                    // This path writes no PlaybackState to _uiState.
                    Player player = model.getExoPlayer();
                    if (player != null) {
                        if (!vpnActive) {
                            // playWhenReady is saved rather than isPlaying, so a player that was
                            // buffering with play requested is resumed too.
                            model.wasPlayingBeforeVpnLoss = player.getPlayWhenReady();
                            // A second false emission in a row reads playWhenReady after it has
                            // been set to false here and saves false, so the next reconnection
                            // does not resume.
                            player.setPlayWhenReady(false);
                        } else if (model.wasPlayingBeforeVpnLoss) {
                            player.setPlayWhenReady(true);
                        }
                    }
                }

                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                kotlin.Pair pair = (kotlin.Pair)value;
                // The pair's first element is unboxed, so a null there throws; the second element
                // may be null.
                boolean inError = (Boolean)pair.getFirst();
                ErrorKind error = (ErrorKind)pair.getSecond();
                PlayerViewModel model = this.viewModel;
                // Entering error with a known kind hands over to alEntrarEnError. Entering error
                // with a null kind does nothing.
                if (inError && error != null) {
                    model.alEntrarEnError(error);
                } else if (!inError) {
                    // Leaving error cancels the vigilanciaDelError job if there is one. The job
                    // reference itself stays in the field.
                    kotlinx.coroutines.Job watcher = model.vigilanciaDelError;
                    if (watcher != null) {
                        // A null cause cancels with a default CancellationException; cancelling a
                        // job that has already finished has no effect.
                        watcher.cancel((java.util.concurrent.CancellationException) null);
                    }

                    // Only the sixth slot, proximaComprobacionMs, changes, to null. The default
                    // branch sets the same slot; state and errorKind are copied unchanged.
                    kotlinx.coroutines.flow.MutableStateFlow state = (kotlinx.coroutines.flow.MutableStateFlow)model._uiState;

                    Object current;
                    do {
                        current = state.getValue();
                    } while(!state.compareAndSet(current, ((PlayerUiState)current).copy(
                            ((PlayerUiState)current).getState(), ((PlayerUiState)current).getErrorKind(), ((PlayerUiState)current).getYaNoDisponible(),
                            ((PlayerUiState)current).getFaseReconexion(), ((PlayerUiState)current).getReconexionPorCorte(), null,
                            ((PlayerUiState)current).getNoArranca(), ((PlayerUiState)current).getNoSePuedeVer(), ((PlayerUiState)current).getTitle(),
                            ((PlayerUiState)current).getStreamUrl(), ((PlayerUiState)current).getContentId(), ((PlayerUiState)current).getContentType(),
                            ((PlayerUiState)current).getPositionMs(), ((PlayerUiState)current).getDurationMs(), ((PlayerUiState)current).getControlsVisible(),
                            ((PlayerUiState)current).getResolution(), ((PlayerUiState)current).getBitrate(), ((PlayerUiState)current).getUsingFallbackPlayer(),
                            ((PlayerUiState)current).getVideoAncho(), ((PlayerUiState)current).getVideoAlto(), ((PlayerUiState)current).getSarNum(),
                            ((PlayerUiState)current).getSarDen(), ((PlayerUiState)current).getModoImagen(), ((PlayerUiState)current).getRating(),
                            ((PlayerUiState)current).getYear(), ((PlayerUiState)current).getGenre(), ((PlayerUiState)current).getPlot(),
                            ((PlayerUiState)current).getCast(), ((PlayerUiState)current).getDirector(), ((PlayerUiState)current).getLogoUrl(),
                            ((PlayerUiState)current).isContentEnded(), ((PlayerUiState)current).getNextEpisode(), ((PlayerUiState)current).getAutoplayCountdown(),
                            ((PlayerUiState)current).getShowAutoplayOverlay(), ((PlayerUiState)current).getAvanzando(), ((PlayerUiState)current).getYaEmpezo(),
                            ((PlayerUiState)current).getShowResumeDialog(), ((PlayerUiState)current).getResumePositionMs(), ((PlayerUiState)current).getResumeDurationMs(),
                            ((PlayerUiState)current).getResumeCompleted(), ((PlayerUiState)current).getResumeWatchedAt(), ((PlayerUiState)current).getExitPlayer(),
                            ((PlayerUiState)current).getVpnConectada(), ((PlayerUiState)current).getSerieTitulo(), ((PlayerUiState)current).getTemporada(),
                            ((PlayerUiState)current).getEpisodio(), ((PlayerUiState)current).getTituloEpisodio(), ((PlayerUiState)current).getSinopsisEpisodio(),
                            ((PlayerUiState)current).getPistasAudio(), ((PlayerUiState)current).getPistasSubtitulos(), ((PlayerUiState)current).getSubtitulosNo(), ((PlayerUiState)current).getErrorCode(), ((PlayerUiState)current).getTemporadaYEpisodioSiguiente())));
                }

                return kotlin.Unit.INSTANCE;
            }
            case 7:
                // duenoEnPantalla is read at each emission, so if the owner changes between
                // emissions, later content is stored under the new key.
                ContentCache.INSTANCE.put(this.viewModel.duenoEnPantalla, (Content)value);
                return kotlin.Unit.INSTANCE;
            default: {
                // Taken for index 8 and any other unlisted index. The emission must be a Long or
                // null; null is stored as it is and clears the slot, as branch 6 does.
                Long emitted = (Long)value;
                kotlinx.coroutines.flow.MutableStateFlow state = (kotlinx.coroutines.flow.MutableStateFlow)this.viewModel._uiState;

                Object current;
                do {
                    // Sets the sixth slot, proximaComprobacionMs, to emitted, and keeps every
                    // other field from the snapshot.
                    current = state.getValue();
                } while(!state.compareAndSet(current, ((PlayerUiState)current).copy(
                        ((PlayerUiState)current).getState(), ((PlayerUiState)current).getErrorKind(), ((PlayerUiState)current).getYaNoDisponible(),
                        ((PlayerUiState)current).getFaseReconexion(), ((PlayerUiState)current).getReconexionPorCorte(), emitted,
                        ((PlayerUiState)current).getNoArranca(), ((PlayerUiState)current).getNoSePuedeVer(), ((PlayerUiState)current).getTitle(),
                        ((PlayerUiState)current).getStreamUrl(), ((PlayerUiState)current).getContentId(), ((PlayerUiState)current).getContentType(),
                        ((PlayerUiState)current).getPositionMs(), ((PlayerUiState)current).getDurationMs(), ((PlayerUiState)current).getControlsVisible(),
                        ((PlayerUiState)current).getResolution(), ((PlayerUiState)current).getBitrate(), ((PlayerUiState)current).getUsingFallbackPlayer(),
                        ((PlayerUiState)current).getVideoAncho(), ((PlayerUiState)current).getVideoAlto(), ((PlayerUiState)current).getSarNum(),
                        ((PlayerUiState)current).getSarDen(), ((PlayerUiState)current).getModoImagen(), ((PlayerUiState)current).getRating(),
                        ((PlayerUiState)current).getYear(), ((PlayerUiState)current).getGenre(), ((PlayerUiState)current).getPlot(),
                        ((PlayerUiState)current).getCast(), ((PlayerUiState)current).getDirector(), ((PlayerUiState)current).getLogoUrl(),
                        ((PlayerUiState)current).isContentEnded(), ((PlayerUiState)current).getNextEpisode(), ((PlayerUiState)current).getAutoplayCountdown(),
                        ((PlayerUiState)current).getShowAutoplayOverlay(), ((PlayerUiState)current).getAvanzando(), ((PlayerUiState)current).getYaEmpezo(),
                        ((PlayerUiState)current).getShowResumeDialog(), ((PlayerUiState)current).getResumePositionMs(), ((PlayerUiState)current).getResumeDurationMs(),
                        ((PlayerUiState)current).getResumeCompleted(), ((PlayerUiState)current).getResumeWatchedAt(), ((PlayerUiState)current).getExitPlayer(),
                        ((PlayerUiState)current).getVpnConectada(), ((PlayerUiState)current).getSerieTitulo(), ((PlayerUiState)current).getTemporada(),
                        ((PlayerUiState)current).getEpisodio(), ((PlayerUiState)current).getTituloEpisodio(), ((PlayerUiState)current).getSinopsisEpisodio(),
                        ((PlayerUiState)current).getPistasAudio(), ((PlayerUiState)current).getPistasSubtitulos(), ((PlayerUiState)current).getSubtitulosNo(), ((PlayerUiState)current).getErrorCode(), ((PlayerUiState)current).getTemporadaYEpisodioSiguiente())));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}

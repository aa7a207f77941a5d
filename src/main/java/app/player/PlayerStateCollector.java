package app.player;

import androidx.media3.common.Player;
import app.config.BufferProfileParser;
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
    public final int branch;
    public final PlayerViewModel viewModel;

    public PlayerStateCollector(PlayerViewModel viewModel, int branch) {
        this.branch = branch;
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch(this.branch) {
            case 0: {
                // Parsed once per emission and cached on the view model.
                BufferProfile profile = BufferProfileParser.parse((String)value);
                this.viewModel.cachedBufferProfile = profile;
                return kotlin.Unit.INSTANCE;
            }
            case 1:
                this.viewModel.ajusteAudio = (String)value;
                return kotlin.Unit.INSTANCE;
            case 2:
                this.viewModel.ajusteSubtitulos = (String)value;
                return kotlin.Unit.INSTANCE;
            case 3:
                this.viewModel.pasoDirectoHdmi = (Boolean)value;
                return kotlin.Unit.INSTANCE;
            case 4: {
                boolean fill = (Boolean)value;
                PlayerViewModel model = this.viewModel;
                model.llenarDeConfiguracion = fill;
                // The setting is always stored, but the UI image mode changes only while
                // formatoDelTitulo is null.
                if (model.formatoDelTitulo == null) {
                    kotlinx.coroutines.flow.MutableStateFlow state = (kotlinx.coroutines.flow.MutableStateFlow)model._uiState;

                    Object current;
                    // Retries with a fresh getValue() until state.h returns true, so each attempt
                    // copies the latest state. In the trailing masks a zero bit marks the argument
                    // applied; here that is bit 22, the ImageMode.
                    do {
                        current = state.getValue();
                    } while(!state.h(current, PlayerUiState.copy$default((PlayerUiState)current, null, null, false, null, false, null, false, false, null, null, 0,
                            null, 0L, 0L, false, null, null, false, 0, 0, 0, 0,
                            fill ? ImageMode.LLENAR : ImageMode.AJUSTADO, null, null, null, null, null, null,
                            null, false, null, 0, false, false, false, false, 0L, 0L, false, 0L, false, false, null,
                            0, 0, null, null, null, null, false, -4194305, 524287)));
                }

                return kotlin.Unit.INSTANCE;
            }
            case 5: {
                boolean vpnActive = (Boolean)value;
                PlayerViewModel model = this.viewModel;
                kotlinx.coroutines.flow.MutableStateFlow state = (kotlinx.coroutines.flow.MutableStateFlow)model._uiState;

                Object current;
                do {
                    // The UI flag, argument 42, is updated before any pause or resume below.
                    current = state.getValue();
                } while(!state.h(current, PlayerUiState.copy$default((PlayerUiState)current, null, null, false, null, false, null, false, false, null, null, 0, null, 0L, 0L,
                        false, null, null, false, 0, 0, 0, 0, null, null, null, null, null, null, null, null, false,
                        null, 0, false, false, false, false, 0L, 0L, false, 0L, false, vpnActive, null, 0, 0,
                        null, null, null, null, false, -1, 523263)));
                // When a VLC engine exists it takes priority, and ExoPlayer is left untouched.
                VlcPlayer vlc = model.vlcEngine;
                if (vlc != null) {
                    if (!vpnActive) {
                        MediaPlayer mediaPlayer = vlc.mediaPlayer;
                        // Remembered on VPN loss, so only playback that was running resumes when
                        // the VPN returns.
                        model.wasPlayingBeforeVpnLoss = mediaPlayer != null && mediaPlayer.isPlaying();
                        vlc.pause();
                        kotlinx.coroutines.flow.MutableStateFlow pausedState = (kotlinx.coroutines.flow.MutableStateFlow)model._uiState;

                        Object pausedCurrent;
                        do {
                            pausedCurrent = pausedState.getValue();
                        } while(!pausedState.h(pausedCurrent, PlayerUiState.copy$default((PlayerUiState)pausedCurrent, PlaybackState.PAUSED, null, false, null, false, null, false, false,
                                null, null, 0, null, 0L, 0L, false, null, null, false, 0, 0, 0, 0, null, null, null,
                                null, null, null, null, null, false, null, 0, false, false, false, false, 0L, 0L,
                                false, 0L, false, false, null, 0, 0, null, null, null, null, false, -2, 524287)));
                    } else if (model.wasPlayingBeforeVpnLoss) {
                        vlc.resume();
                        // Resuming after the VPN returns also clears the client-paused flag.
                        model.pausadoPorElCliente = false;
                        kotlinx.coroutines.flow.MutableStateFlow playingState = (kotlinx.coroutines.flow.MutableStateFlow)model._uiState;

                        Object playingCurrent;
                        do {
                            playingCurrent = playingState.getValue();
                        } while(!playingState.h(playingCurrent, PlayerUiState.copy$default((PlayerUiState)playingCurrent, PlaybackState.PLAYING, null, false, null, false, null, false, false,
                                null, null, 0, null, 0L, 0L, false, null, null, false, 0, 0, 0, 0, null, null, null,
                                null, null, null, null, null, false, null, 0, false, false, false, false, 0L, 0L,
                                false, 0L, false, false, null, 0, 0, null, null, null, null, false, -2, 524287)));
                    }
                } else {
                    Player player = model.exoPlayer;
                    if (player != null) {
                        if (!vpnActive) {
                            // The ExoPlayer path uses playWhenReady as the was-playing flag and
                            // never changes PlaybackState in the UI state.
                            model.wasPlayingBeforeVpnLoss = player.getPlayWhenReady();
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
                boolean inError = (Boolean)pair.d;
                ErrorKind error = (ErrorKind)pair.e;
                PlayerViewModel model = this.viewModel;
                // An error with a null kind does nothing. Leaving error state calls
                // watcher.f(null) and sets argument 5 to null.
                if (inError && error != null) {
                    model.alEntrarEnError(error);
                } else if (!inError) {
                    a9.o1_2 watcher = model.vigilanciaDelError;
                    if (watcher != null) {
                        watcher.f(null);
                    }

                    kotlinx.coroutines.flow.MutableStateFlow state = (kotlinx.coroutines.flow.MutableStateFlow)model._uiState;

                    Object current;
                    do {
                        current = state.getValue();
                    } while(!state.h(current, PlayerUiState.copy$default((PlayerUiState)current, null, null, false, null, false, null, false, false, null, null, 0,
                            null, 0L, 0L, false, null, null, false, 0, 0, 0, 0, null, null, null, null, null, null,
                            null, null, false, null, 0, false, false, false, false, 0L, 0L, false, 0L, false, false,
                            null, 0, 0, null, null, null, null, false, -33, 524287)));
                }

                return kotlin.Unit.INSTANCE;
            }
            case 7:
                // Keyed by the view model's current duenoEnPantalla at emission time.
                ContentCache.INSTANCE.put(this.viewModel.duenoEnPantalla, (Content)value);
                return kotlin.Unit.INSTANCE;
            default: {
                // Any branch above 7 treats the value as a Long and writes it into argument 5, the
                // same slot case 6 clears.
                Long emitted = (Long)value;
                kotlinx.coroutines.flow.MutableStateFlow state = (kotlinx.coroutines.flow.MutableStateFlow)this.viewModel._uiState;

                Object current;
                do {
                    current = state.getValue();
                } while(!state.h(current, PlayerUiState.copy$default((PlayerUiState)current, null, null, false, null, false, emitted, false, false, null, null, 0, null, 0L, 0L,
                        false, null, null, false, 0, 0, 0, 0, null, null, null, null, null, null, null, null, false,
                        null, 0, false, false, false, false, 0L, 0L, false, 0L, false, false, null, 0, 0, null,
                        null, null, null, false, -33, 524287)));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}

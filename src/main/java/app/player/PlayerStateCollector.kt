package app.player

import app.profile.BufferProfileParser
import app.util.Content
import app.util.ContentCache
import app.vpn.ErrorKind
import app.vpn.ImageMode
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * One collector for several flows, where branch selects how an emitted value updates the view
 * model.
 */
class PlayerStateCollector(val viewModel: PlayerViewModel, val branch: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val model = viewModel
        when (branch) {
            // Parsed once per emission and cached on the view model.
            0 -> model.cachedBufferProfile = BufferProfileParser.parse(value as String)
            1 -> model.ajusteAudio = value as String
            2 -> model.ajusteSubtitulos = value as String
            3 -> model.pasoDirectoHdmi = value as Boolean
            4 -> {
                val fill = value as Boolean
                model.llenarDeConfiguracion = fill
                // The setting is always stored, but the UI image mode changes only while
                // formatoDelTitulo is null.
                if (model.formatoDelTitulo == null) {
                    model._uiState.update { it.copy(modoImagen = if (fill) ImageMode.LLENAR else ImageMode.AJUSTADO) }
                }
            }
            5 -> {
                val vpnActive = value as Boolean
                // The UI flag is updated before any pause or resume below.
                model._uiState.update { it.copy(vpnConectada = vpnActive) }
                // When a VLC engine exists it takes priority, and ExoPlayer is left untouched.
                val vlc = model.vlcEngine
                if (vlc != null) {
                    if (!vpnActive) {
                        // Remembered on VPN loss, so only playback that was running resumes when
                        // the VPN returns.
                        model.wasPlayingBeforeVpnLoss = vlc.mediaPlayer?.isPlaying == true
                        vlc.pause()
                        model._uiState.update { it.copy(state = PlaybackState.PAUSED) }
                    } else if (model.wasPlayingBeforeVpnLoss) {
                        vlc.play()
                        // Resuming after the VPN returns also clears the client-paused flag.
                        model.pausadoPorElCliente = false
                        model._uiState.update { it.copy(state = PlaybackState.PLAYING) }
                    }
                } else {
                    val player = model.exoPlayer
                    if (player != null) {
                        if (!vpnActive) {
                            // The ExoPlayer path uses playWhenReady as the was-playing flag and
                            // never changes PlaybackState in the UI state.
                            model.wasPlayingBeforeVpnLoss = player.playWhenReady
                            player.playWhenReady = false
                        } else if (model.wasPlayingBeforeVpnLoss) {
                            player.playWhenReady = true
                        }
                    }
                }
            }
            6 -> {
                val (inError, error) = value as Pair<*, *>
                // An error with a null kind does nothing. Leaving the error state stops the error
                // watch and clears the next check time.
                if (inError == true && error != null) {
                    model.alEntrarEnError(error as ErrorKind)
                } else if (inError != true) {
                    model.vigilanciaDelError?.cancel()
                    model._uiState.update { it.copy(proximaComprobacionMs = null) }
                }
            }
            // Keyed by the view model's current duenoEnPantalla at emission time.
            7 -> ContentCache.put(model.duenoEnPantalla, value as Content)
            // Any branch above 7 treats the value as the time of the next check.
            else -> {
                val emitted = value as Long?
                model._uiState.update { it.copy(proximaComprobacionMs = emitted) }
            }
        }
    }
}

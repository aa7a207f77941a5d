/*
 * Runs one long-lived player watcher, picked by caseIndex, when the instance is invoked with a
 * coroutine scope. Indices 0 to 7 each collect one flow (five user-setting flows, the VPN playback
 * gate flag, or two mapped views of the UI state) into a PlayerStateCollector built with that same
 * index, so the call suspends for as long as that collection runs. Any other index is a one-shot
 * timeout that waits vlcSinRespuestaMs and then reacts if the fallback is still pending.
 */
package app.player

import android.util.Log
import app.backoff.ConnectionKind
import app.diagnostico.ultimoFalloDeConexion
import app.flow.MappedFlow
import app.vpn.ErrorKind
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update

class PlayerSettingsWatchdog(
    private val viewModel: PlayerViewModel,
    private val caseIndex: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val switch = caseIndex

        when {
            switch == 0 -> {
                viewModel.userSettings.bufferProfile.collect(
                    PlayerStateCollector(viewModel, 0)
                )
            }

            switch == 1 -> {
                viewModel.userSettings.audioPreferido.collect(
                    PlayerStateCollector(viewModel, 1)
                )
            }

            switch == 2 -> {
                viewModel.userSettings.subtitulosPreferidos.collect(
                    PlayerStateCollector(viewModel, 2)
                )
            }

            switch == 3 -> {
                viewModel.userSettings.pasoDirectoHdmi.collect(
                    PlayerStateCollector(viewModel, 3)
                )
            }

            switch == 4 -> {
                viewModel.userSettings.llenarDeConfiguracion.collect(
                    PlayerStateCollector(viewModel, 4)
                )
            }

            switch == 5 -> {
                viewModel.vpnPlaybackGate.flag.collect(
                    PlayerStateCollector(viewModel, 5)
                )
            }

            switch == 6 -> {
                // distinctUntilChanged drops consecutive equal values of the mapped UI state, so
                // the collector only sees changes; case 7 works the same way.
                MappedFlow(viewModel._uiState, 12)
                    .distinctUntilChanged()
                    .collect(
                        PlayerStateCollector(viewModel, 6)
                    )
            }

            switch == 7 -> {
                MappedFlow(viewModel._uiState, 13)
                    .distinctUntilChanged()
                    .collect(
                        PlayerStateCollector(viewModel, 7)
                    )
            }

            else -> {
                // Once the grace period is over and the fallback is still awaited,
                // record libVLC's silence and either show a network error or ask again.
                delay(viewModel.vlcSinRespuestaMs)
                // If the fallback has settled by the end of the delay, this case returns without
                // logging or recording anything.
                if (viewModel.esperaDelRespaldo.pending) {
                    Log.w(
                        "ETV_PLAYER",
                        "libVLC no ha dicho nada en ${viewModel.vlcSinRespuestaMs}ms \u2192 se anota el silencio"
                    )
                    // The position falls back to 0 when there is no engine.
                    viewModel.anotarFalloReproduccion(
                        "libvlc",
                        "libvlc_sin_respuesta",
                        posicionMs = viewModel.vlcEngine?.getPosition() ?: 0L
                    )

                    val kind = ultimoFalloDeConexion
                        ?.takeIf {
                            // The failure kind is kept only if its timestamp lies zero to two
                            // minutes in the past. A failure stamped 30_000 ms ago passes, while
                            // one from 200_000 ms ago, or one stamped in the future, gives null.
                            System.currentTimeMillis() - it.second in 0..120_000L
                        }?.first

                    // Both reactions apply only before playback has started; after that the
                    // silence is only recorded. A recent DNS failure becomes a network error
                    // state, and any other kind, or none, asks again.
                    if (!viewModel.hasStartedPlaying && kind == ConnectionKind.DNS) {
                        viewModel._uiState.update {
                            it.copy(
                                state = PlaybackState.ERROR,
                                errorKind = ErrorKind.NETWORK
                            )
                        }
                    } else if (!viewModel.hasStartedPlaying) {
                        // Only a positive position is passed on; zero, or a missing engine, sends
                        // null.
                        val pos = viewModel.vlcEngine?.getPosition()?.takeIf { it > 0L }
                        viewModel.volverAPedir("respaldo_sin_respuesta", pos)
                    }
                }
            }
        }
    }
}

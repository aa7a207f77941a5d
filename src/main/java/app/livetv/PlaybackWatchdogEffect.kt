package app.livetv

import android.util.Log
import androidx.lifecycle.ViewModel
import app.player.VlcPlayer
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * The mode picks the job and the types that owner and payload must have, or the casts throw. 0
 * reloads a live URL, 1 restarts vlc, and any other mode corrects a start position.
 */
class PlaybackWatchdogEffect(
        private val mode: Int,
        private val delayMs: Long,
        private val owner: ViewModel,
        private val payload: Any,
) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(p1: CoroutineScope) {
                when (mode) {
                        0 -> {
                                val vm = owner as LiveTvViewModel
                                val url = payload as String
                                delay(delayMs) // ventana ExoPlayer
                                // Sin reapertura pendiente y con imagen de nuevo: no se recarga
                                if (vm.reaperturaDesdeMs == null && vm.exoPlayer?.isPlaying == true) {
                                        Log.w(
                                                "ETV_LIVE",
                                                "La imagen volvió sola en la espera ($url): no se recarga",
                                        )
                                        vm.startPositionWatchdog()
                                } else {
                                        // The reload is forced. The position watchdog restarts on
                                        // both branches.
                                        vm.recargarConUrl(url, true)
                                        vm.startPositionWatchdog()
                                }
                        }
                        1 -> {
                                val vm = owner as LiveTvViewModel
                                delay(delayMs) // margen vlc
                                // The restart happens only if vlc still exists and the same
                                // channel, payload "canal:<id>", is still playing after the wait.
                                if (vm.vlc != null &&
                                                payload ==
                                                        "canal:${vm.currentPlayingStreamId}"
                                )
                                        vm.arrancarVlc()
                        }
                        else -> {
                                val vm = owner as PlayerViewModel
                                val v = payload as VlcPlayer
                                // In this mode delayMs is the target position, not a wait, so the
                                // wait is a fixed 1.5 s.
                                delay(1500)
                                // This identity check skips an engine that was replaced during the
                                // wait.
                                if (vm.vlcEngine === v) {
                                        val pos = v.getPosition()
                                        // There is 5000 ms of tolerance. With a target of 60000,
                                        // the seek happens only below 55000.
                                        if (pos < delayMs - 5000) {
                                                Log.w(
                                                        "ETV_PLAYER",
                                                        "libVLC entró por ${v.getPosition()}ms y tocaba ${delayMs}ms → salto",
                                                )
                                                vm.cargador?.anotarSalto(delayMs)
                                                v.seekTo(delayMs)
                                        }
                                }
                        }
                }
        }
}

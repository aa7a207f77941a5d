package app.livetv

import android.util.Log
import androidx.lifecycle.ViewModel
import com.dorvivik.feature.epg.LiveTvViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * The mode picks the job and the types that owner and payload must have, or the casts throw. 0
 * reloads a live URL and 1 restarts vlc (the VOD start correction moved into PlayerViewModel).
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
                        else -> {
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
                }
        }
}

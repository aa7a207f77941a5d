/*
 * Runs after buffering starts. It waits timeoutMs, then forces a reload if no data has arrived for
 * ten seconds. Otherwise it logs once and rechecks every five seconds until the player stops
 * buffering.
 */
package app.livetv

import android.util.Log
import androidx.media3.common.Player
import app.telemetry.Telemetry
import com.dorvivik.feature.epg.LiveTvViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class BufferWatchdogCoroutine(
    private val timeoutMs: Long,
    private val viewModel: LiveTvViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        var warnedOnce = false
        coroutineScope.run {
            delay(timeoutMs)
            while (true) {
                // The threshold is a fixed 10 000 ms of silence, separate from timeoutMs, which
                // only sets the first wait.
                if (viewModel.msSinDatos() >= 10_000L) {
                    Log.w("Watchdog", "Buffering watchdog triggered after ${timeoutMs}ms — forcing reload")
                    // Telemetry failures are swallowed so they can never block the reload below.
                    runCatching { Telemetry.reportPlaybackStall("exoplayer", null, timeoutMs, "directo") }
                    viewModel.volverAPedir("buffer")
                    // Leaves after one reload request, so a single run never asks twice.
                    return@run
                }
                if (!warnedOnce) {
                    warnedOnce = true
                    Log.w("Watchdog", "Cargando, pero llegan datos: no se recarga")
                    runCatching { Telemetry.logAction("directo:espera_con_datos") }
                }
                delay(5_000L)
                // A null player also ends the loop, because null never equals STATE_BUFFERING.
                if (viewModel.exoPlayer?.playbackState != Player.STATE_BUFFERING) break
            }
        }
    }
}

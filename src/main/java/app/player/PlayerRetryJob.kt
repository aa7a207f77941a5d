package app.player

import android.util.Log
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.delay

/**
 * Espera [delayMs] y, si el reproductor sigue sin error, sin salir y con una
 * URL de stream, lo vuelve a abrir: con el reproductor de respaldo si
 * [useFallback], si no con ExoPlayer. Si la imagen volvió sola durante la
 * espera (sin reapertura pendiente y ya reproduciendo), no hace nada.
 */
class PlayerRetryJob(
    private val delayMs: Long,
    private val viewModel: PlayerViewModel,
    private val reason: String,
    private val useFallback: Boolean
) {
    suspend fun run() {
        delay(delayMs)
        // Read after the delay, so the checks see the state at wake-up rather than when the retry
        // was scheduled.
        val snapshot = viewModel._uiState.value
        val streamUrl = snapshot.streamUrl
        if (snapshot.state != PlaybackState.ERROR && !snapshot.exitPlayer && !streamUrl.isNullOrBlank()) {
            // Playback recovered during the wait, and reopening now would interrupt it.
            if (viewModel.reaperturaDesdeMs == null && snapshot.state == PlaybackState.PLAYING) {
                Log.d("ETV_PLAYER", "La imagen volvió sola en la espera ($reason): no se vuelve a abrir")
                return
            }
            if (useFallback) {
                viewModel.releaseFallback()
                // Resumes at the snapshot's position.
                viewModel.startFallback(
                    snapshot.positionMs,
                    viewModel.pendingFallbackForceSoftware,
                    true
                )
                return
            }
            // streamUrl is non-null here through isNullOrBlank's contract.
            viewModel.initExoPlayer(streamUrl)
        }
    }
}

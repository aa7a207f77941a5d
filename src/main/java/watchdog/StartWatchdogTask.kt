package watchdog

import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import com.dorvivik.feature.player.PlayerViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * The start watchdog of an ExoPlayer start: a title that gets no data within
 * arranqueSinDatosMs, or no picture within MAX_PLAZOS_DE_ARRANQUE such waits, is asked for again.
 */
class StartWatchdogTask(
    private val viewModel: PlayerViewModel,
    private val player: ExoPlayer,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repeat(viewModel.MAX_PLAZOS_DE_ARRANQUE) { plazo ->
            delay(viewModel.arranqueSinDatosMs)
            if (viewModel.hasStartedPlaying) return
            val sinDatos = viewModel.primerByteEnMs == 0L
            if (sinDatos || plazo == viewModel.MAX_PLAZOS_DE_ARRANQUE - 1) {
                val motivo = if (sinDatos) "arranque_sin_datos" else "arranque_sin_imagen"
                Log.w("ETV_PLAYER", "Vigilante de arranque: $motivo a los ${(plazo + 1) * viewModel.arranqueSinDatosMs / 1000}s")
                viewModel.volverAPedir(motivo, player.currentPosition.coerceAtLeast(0L))
                return
            }
        }
    }
}

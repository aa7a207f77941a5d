/*
 * Watches one condition chosen by mode. Once it holds, it records the matching interrupt reason in
 * the session and cancels the measuring job.
 */
package app.diagnostics

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay
import diagnostics.InterruptReason
import kotlinx.coroutines.flow.first

internal class StateTimeoutCoroutine(
    private val session: PlaybackSession,
    private val job: Deferred<*>,
    private val mode: Int,
) {
    suspend fun run() {
        when (mode) {
            0 -> {
                session.tunelFlow.first { arriba -> !arriba }
                session.anotarMotivo(InterruptReason.SIN_TUNEL)
            }
            1 -> {
                session.reproduciendoFlow.first { isPlaying -> isPlaying }
                session.anotarMotivo(InterruptReason.REPRODUCIENDO)
            }
            else -> {
                // Espera máxima antes de cerrar por TIEMPO.
                delay(5 * 1_000L + 57_000L + 2_000L)
                session.anotarMotivo(InterruptReason.TIEMPO)
            }
        }
        // The reason is recorded before cancelling so that the loader's catch block can read it.
        job.cancel()
    }


}

package activation

import app.ui4.PendingResultGate
import kotlinx.coroutines.delay

// Espera a que la fuente esté lista, con pausas de 40 ms y un número de
// intentos que depende del modo.
class PollingLoop(
    private val mode: Int,
    private val source: PendingResultGate,
) {
    suspend fun execute() {
        // Longest wait is tries × 40 ms; for example, mode 0 gives 20 × 40 = 800 ms.
        val reintentos = when (mode) {
            0 -> 20
            1 -> 12
            2 -> 15
            else -> 10
        }
        repeat(reintentos) {
            // Checked before each pause, so an already-ready source costs no wait.
            if (source.hasPendingResult()) return
            delay(40)
        }
    }

}

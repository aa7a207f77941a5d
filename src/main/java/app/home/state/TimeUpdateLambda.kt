package app.home.state

import android.os.SystemClock
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import java.time.LocalDateTime
import kotlinx.coroutines.delay

/**
 * Actualiza el reloj con una corrutina: el caso 0 justo tras cada cambio de minuto (como mucho cada 30 s),
 * el otro cada segundo mientras el estado no sea nulo.
 */
class TimeUpdateLambda(
    private val caseIndex: Int,
    private val timeState: MutableState<Any?>,
    private val clockState: MutableLongState,
) {
    suspend operator fun invoke() {
        if (caseIndex == 0) {
            while (true) {
                val now = System.currentTimeMillis()
                // Wakes 50 ms past the next minute, capped at 30 s: at 10,000 ms into a minute it
                // waits 30,000; at 59,990 it waits 60.
                val msUntilNextMinute = (60_050 - (now % 60_000)).coerceAtMost(30_000)
                delay(msUntilNextMinute)
                timeState.value = LocalDateTime.now()
                // Epoch seconds here, whereas the other case stores elapsed-realtime milliseconds.
                clockState.longValue = System.currentTimeMillis() / 1000
            }
        } else {
            while (true) {
                // A null time state ends the ticking loop.
                if (timeState.value == null) return
                clockState.longValue = SystemClock.elapsedRealtime()
                delay(1000)
            }
        }
    }
}

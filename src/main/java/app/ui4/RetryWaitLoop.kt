package app.ui4

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Espera hasta 20 × 40 ms a que la comprobación que toca tenga resultado; si ya hubo reintentos no espera.
suspend fun RetryWaitLoop( retryCount: MutableState<Int>, autoRetry: Boolean, message: String?, primaryCheck: PendingResultGate, secondaryCheck: PendingResultGate, ) {
	if (retryCount.value > 0) {
		return
	}
	val count = 20
	for (i in 0 until count) {
		// The choice of gate is made again on every pass.
		val detected = !autoRetry && message!= null
		val choo = if (detected) {
			secondaryCheck.hasPendingResult()
		} else {
			primaryCheck.hasPendingResult()
		}
		if (choo) {
			break
		}
		// Without a result, the loop gives up after about 800 ms.
		delay(
				40.toLong()
		)
	}
}

/*
 * Repeatedly retries u_2.b on the holder's downloader, stopping as soon as the flag is off or the
 * holder is busy.
 */
package app.update

import app.compose.core.u_2
import kotlinx.coroutines.delay

class RetryPollLambda(private val enabledFlag: Boolean, private val target: UpdateStateHolder) {
    suspend fun invoke() {
        if (!enabledFlag) return
        val holder = target
        if (holder.busy.value) return

        // Hasta 8 intentos, uno cada 150 ms
        for (i in 0 until 8) {
            delay(150L)
            if (holder.busy.value || !enabledFlag) return
            // A failed attempt is discarded, so the loop goes on to the next delay.
            runCatching { u_2.b(holder.downloader) }
        }
    }
}

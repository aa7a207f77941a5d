/*
 * Retries a recovery block for one screen until it reports success, waiting before each attempt
 * for a delay that RetryBackoff computes from the attempt count and a random value. busyFlow
 * exposes the wall-clock time when the current wait should end. It returns to null whenever the
 * loop exits, whether by success, cancellation or error.
 */
package app.retry

import app.telemetry.Telemetry
import com.dorvivik.app.PageRequest
import com.dorvivik.app.TimedDelayAction
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ScreenRecovery(private val screen: String) {
    private val delay = TimedDelayAction()
    private val warmup = PageRequest(1)
    private val random = { kotlin.random.Random.nextDouble() }
    private val now = { System.currentTimeMillis() }
    private val log = { name: String -> Telemetry.logAction(name) }
    private val busy = MutableStateFlow<Long?>(null)
    val busyFlow: StateFlow<Long?> = busy.asStateFlow()

    suspend fun retryWithBackoff(block: suspend () -> Boolean) {
        try {
            var attempt = 0
            while (true) {
                warmup.invoke()
                val backoff = RetryBackoff.jitteredDelay(attempt, random.invoke().toDouble())
                // This is the wall-clock end of the wait: for example, now 1000 plus backoff 500
                // gives 1500.
                busy.value = now.invoke() + backoff
                delay.execute(backoff)
                warmup.invoke()
                // A failing attempt counts as not recovered; cancellation still propagates.
                val ok = try {
                    block()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    false
                }
                // The count rises only after the block runs, so the first log line carries 1, and
                // the next backoff uses the new value.
                attempt++
                val status = if (ok) "ok" else "sigue"
                log.invoke("recuperacion:" + screen + ":" + attempt + ":" + status)
                if (ok) return
            }
        } finally {
            busy.value = null
        }
    }
}

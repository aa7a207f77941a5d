package app.boot

import android.content.Context
import android.os.SystemClock
import app.classification.ConcurrencyGate
import app.flow.MappedFlow
import kotlin.coroutines.Continuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import tunnel.TunnelMonitor

/**
 * One class backs six suspend lambdas chosen by kind. Any kind above 4 behaves as kind 5, which
 * refreshes the tunnel monitor and yields true.
 */
internal class StartupWaitLambda(
    private val kind: Int,
    completion: Continuation<Any?>?,
) : suspend (Any?) -> Any? {

    override suspend fun invoke(value: Any?): Any? {
        when (kind) {
            // The first value of the first-boot window, mapped.
            0 -> return MappedFlow(FirstBootGate.firstBootUntil, 6).first()
            1 -> {
                // Writes a time marker every 30 seconds until cancelled
                while (true) {
                    val context: Context? = AppContextHolder.context
                    // Wall-clock and elapsed-realtime are read together so both marks refer to
                    // the same tick. The write runs on the executor, not on the coroutine.
                    AppContextHolder.executor.execute(MarkerWriteTask(System.currentTimeMillis(), SystemClock.elapsedRealtime()))
                    delay(30000L)
                }
            }
            // Kinds 2 and 3 are predicates over an Int. A non-Number argument throws
            // ClassCastException.
            // True once the count is positive.
            2 -> return (value as Number).toInt() > 0
            // True only when the count is exactly zero.
            3 -> return (value as Number).toInt() == 0
            // The kind-3 predicate accepts only a count of zero.
            4 -> return ConcurrencyGate.activeCount.first { it == 0 }
            else -> {
                TunnelMonitor.refresh()
                // Yields true whatever the refresh returns, provided it does not throw.
                return true
            }
        }
    }
}

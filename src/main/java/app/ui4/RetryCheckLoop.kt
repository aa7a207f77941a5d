/*
 * When enabled, checks an entry up to 8 times with a 40 ms delay after each miss, about 320 ms at
 * most. It stops early once hasPendingResult is true and returns the same way either way.
 */
package app.ui4

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class RetryCheckLoop(
    private val enabled: Boolean,
    private val entries: List<PendingResultGate>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!enabled) {
            return
        }

        for (attempt in 0 until 8) {
            // The index is recomputed from KeyboardLayout2.indiceDe(1, 0) on every pass.
            if (entries[KeyboardLayout2.indiceDe(1, 0)].hasPendingResult()) {
                break
            }
            delay(40)
        }
    }
}

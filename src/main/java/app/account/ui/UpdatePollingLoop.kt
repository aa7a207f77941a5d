/*
 * Briefly polls a gate once enabled and clears the enabled flag when a pending result appears.
 * Both flags are caller-owned MutableState, so that change reaches whatever reads them.
 */
package app.account.ui

import androidx.compose.runtime.MutableState
import app.ui4.PendingResultGate
import kotlinx.coroutines.delay

class UpdatePollingLoop(
    private val stopped: MutableState<Boolean>,
    private val enabled: MutableState<Boolean>,
    private val poller: PendingResultGate
) {
    suspend fun run() {
        if (stopped.value) return
        if (!enabled.value) return
        // Up to 20 attempts, 40 ms apart; gives up silently after that.
        var i = 0
        while (i < 20) {
            if (poller.hasPendingResult()) {
                enabled.value = false
                return
            }
            delay(40L)
            i++
        }
    }
}

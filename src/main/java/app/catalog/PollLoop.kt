/*
 * Suspending helpers that either poll a pending-result gate or scroll a list state, and both
 * cooperate with coroutine cancellation.
 */
package app.catalog

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.player.PlayerUiState
import app.ui4.PendingResultGate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

suspend fun pollForResult(uiState: MutableState<PlayerUiState>, user: MutableState<Boolean>, screenGate: PendingResultGate) {
    if (uiState.value.showResumeDialog || user.value) return
    val maxPolls = 20
    val interval = 30L
    var attempts = 0
    // The loop checks at most 20 times, 30 ms apart, for about 600 ms in all, and it stops early
    // once the gate reports a pending result.
    while (attempts < maxPolls && !screenGate.hasPendingResult()) {
        delay(interval)
        attempts++
    }
}

// Scrolls to the given item only on the focused row, otherwise to the start; failures are ignored.
suspend fun awaitPendingTransition(row: Int, item: Int, focusedRow: MutableIntState, listState: x.v_2) {
    // A CancellationException is rethrown so that the caller still stops, and any other failure is
    // dropped.
    runCatching {
        listState.j(if (focusedRow.intValue == row) item else 0)
    }.onFailure { if (it is CancellationException) throw it }
}

/*
 * Re-requests focus on the element the shared index states point at until the status reports that
 * element, then clears loading. After two frames, each pass builds a key: fila:<row> when
 * rowsState names an actionable row, otherwise apartado:<tab>.
 */
package app.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import app.ui4.PendingResultGate
import kotlinx.coroutines.delay

internal suspend fun validationCoroutine(
    rows: List<ListRow>,
    buttons: List<List<PendingResultGate>>,
    tabButtons: List<PendingResultGate>,
    rowsState: MutableIntState,
    selectionState: MutableIntState,
    status: MutableState<String>,
    loading: MutableState<Boolean>,
) {
    try {
        // Each withFrameNanos call suspends until a frame, so two frames pass before the first
        // focus request.
        withFrameNanos { }
        withFrameNanos { }
        // Requests focus again, up to 25 times 40 ms apart, until the status matches the expected key.
        for (repeat in 0 until 25) {
            var row: ListRow? = null
            if (!(rowsState.intValue < 0)) {
                row = rows.getOrNull(rowsState.intValue)
            }
            val row2 = row
            val isRow = row2 != null && row2.esAccionable
            // E.g. rowsState 3 on an actionable row gives fila:3; rowsState -1 with selectionState
            // 2 gives apartado:2.
            val key = if (isRow) "fila:${rowsState.intValue}" else "apartado:${selectionState.intValue}"
            if (status.value == key) {
                break
            }
            if (isRow) {
                val row3 = buttons.getOrNull(rowsState.intValue)
                // The button is picked by the row's elegida index; a missing button list or index
                // skips the request for this pass.
                row3?.let { row4 -> row4.getOrNull(rows[rowsState.intValue].elegida)?.requestFocus() }
            } else {
                tabButtons[selectionState.intValue].requestFocus()
            }
            // 25 passes of 40 ms cap the added waiting at about one second.
            delay(40L)
        }
    } finally {
        // Runs after a match, after the last pass, or on cancellation, so loading is false once
        // this returns.
        loading.value = false
    }
}

/*
 * Handles key events for one settings row whose options are buttons: caller is the option position
 * in that row, and the result says whether the event is consumed. Two key codes move focus to a
 * neighbouring row through UpdateController, differing only in the boolean passed to
 * adjacentRowIndex. One returns focus from the first option to the selected tab, and one is
 * swallowed only on the last option.
 */
package app.settings

import android.support.v4.media.session.c_2
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.KeyEvent
import app.ui4.PendingResultGate
import n1.a_2

internal class KeyNavHandler(
    private val index: Int,
    private val tabButtons: List<PendingResultGate>,
    private val row: ListRow,
    private val rows: List<ListRow>,
    private val buttons: ArrayList<List<PendingResultGate>>,
    private val rowsState: MutableIntState,
    private val selectionState: MutableIntState,
) : (Int, KeyEvent) -> Boolean {
    override fun invoke(
        caller: Int,
        eventWrapper: KeyEvent,
    ): Boolean =
        when {
            a_2.a(
                c_2.i(eventWrapper.nativeKeyEvent.keyCode),
                a_2.b,
            ) -> {
                UpdateController.adjacentRowIndex(index, rows, false)?.let { next ->
                    UpdateController.focusRow(rows, buttons, rowsState, next)
                }
                // Consumed even when adjacentRowIndex gives null, so this key never falls through
                // to default handling.
                true
            }

            a_2.a(
                c_2.i(eventWrapper.nativeKeyEvent.keyCode),
                a_2.c,
            ) -> {
                UpdateController.adjacentRowIndex(index, rows, true)?.let { next ->
                    UpdateController.focusRow(rows, buttons, rowsState, next)
                }
                true
            }

            a_2.a(
                c_2.i(eventWrapper.nativeKeyEvent.keyCode),
                a_2.d,
            ) -> {
                // From the first option, focus goes back to the selected tab.
                if (caller == 0) {
                    // -1 means no row holds focus; validationCoroutine then builds an apartado key
                    // from selectionState instead of a fila key.
                    rowsState.intValue = -1
                    tabButtons[selectionState.intValue].requestFocus()
                    true
                } else {
                    // Any later option returns false so the event keeps its default handling.
                    false
                }
            }

            // E.g. with three options only caller 2 consumes this key; positions 0 and 1 return
            // false.
            a_2.a(
                c_2.i(eventWrapper.nativeKeyEvent.keyCode),
                a_2.e,
            ) -> caller == row.opciones.lastIndex
            else -> false
        }
}

/*
 * Starts a focus-restore pass for the settings list. Invoke sets loading, clears the status, then
 * launches validationCoroutine in the given scope with the same rows, buttons, tabs and index
 * states. It returns once the launch is made; validationCoroutine's finally block resets loading.
 */
package app.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ui4.PendingResultGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FocusResetAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val rows: List<ListRow>,
    private val buttons: ArrayList<List<PendingResultGate>>,
    private val tabButtons: List<PendingResultGate>,
    private val rowsState: MutableIntState,
    private val selectionState: MutableIntState,
) {
    suspend operator fun invoke() {
        loading.value = true
        // Every key validationCoroutine compares has a fila: or apartado: prefix, so a cleared
        // status cannot end its loop on the first pass.
        status.value = ""
        scope.launch {
            validationCoroutine(
                rows = rows,
                buttons = buttons,
                tabButtons = tabButtons,
                rowsState = rowsState,
                selectionState = selectionState,
                status = status,
                loading = loading,
            )
        }
    }
}

/*
 * Polls a pending-result gate up to 20 times, 40 ms apart, only when nothing is loading and no
 * error or detail is shown.
 */
package app.catalog

import androidx.compose.runtime.MutableState
import app.classification.Section
import app.ui4.PendingResultGate
import kotlinx.coroutines.delay

suspend fun restartErrorDialogLoop(
    uiState: MutableState<CatalogUiState>,
    detail: MutableState<ItemDetail?>,
    error: MutableState<Boolean>,
    gridGate: PendingResultGate,
    sectionGates: Map<Section, PendingResultGate>,
) {
    if (uiState.value.isLoading || uiState.value.error != null || detail.value != null || error.value) return
    for (i in 0 until 20) {
        // The grid gate is used when items exist, otherwise the current section's gate; getValue
        // throws if that section has no gate.
        val done = if (uiState.value.items.isNotEmpty()) {
            gridGate.hasPendingResult()
        } else {
            sectionGates.getValue(uiState.value.section).hasPendingResult()
        }
        if (done) break
        delay(40L)
    }
}

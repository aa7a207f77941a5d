package app.account.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// kind 0: "Reintentar" (si hay onRetry) y "Aceptar"; otro valor: "Ver dispositivos" y "Cancelar"
@Composable
private fun RowScope.AvisoDialogContent(
    kind: Int,
    onRetry: (() -> Unit)?,
    gate: y6.g1_2,
    onAccept: () -> Unit,
) {
    // In every branch the gate goes only to the first, PRINCIPAL action.
    when {
        kind != 0 -> {
            // A nonzero kind needs a non-null onRetry, or the !! throws.
            CardAccion("Ver dispositivos", AccountCleanupWorker.PRINCIPAL, onRetry!!, gate = gate)
            CardAccion("Cancelar", AccountCleanupWorker.CRISTAL, onAccept)
        }
        else -> {
            if (onRetry != null) {
                CardAccion("Reintentar", AccountCleanupWorker.PRINCIPAL, onRetry, gate = gate)
                CardAccion("Aceptar", AccountCleanupWorker.CRISTAL, onAccept)
            } else {
                CardAccion("Aceptar", AccountCleanupWorker.PRINCIPAL, onAccept, gate = gate)
            }
        }
    }
}

/*
 * Renders the notice's action button, labelled "Ver dispositivos" only when kind is 1, forwarding
 * the click handler and gate.
 */
package app.account.ui

import androidx.compose.runtime.Composable
import app.ui4.PendingResultGate

@Composable
fun AvisoButtonContent(
    kind: Int,
    onClick: () -> Unit,
    dialogState: PendingResultGate
) {
    val label = if (kind == 1) "Ver dispositivos" else "Aceptar"
    ActionButton(label, AccountCleanupWorker.PRINCIPAL, onClick, null, dialogState, false, 0f)
}

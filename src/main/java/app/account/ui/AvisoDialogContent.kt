/*
 * Renders the button row of a notice dialog, choosing labels, styles and handlers from kind and
 * from whether a retry callback exists. In every branch the first button gets the PRINCIPAL style
 * and the gate focus requester.
 */
package app.account.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import app.ui4.ButtonStyle
import app.ui4.optionButton

// kind 0: "Reintentar" (si hay onRetry) y "Aceptar"; otro valor: "Ver dispositivos" y "Cancelar"
@Composable
internal fun RowScope.AvisoDialogContent(
    kind: Int,
    onRetry: (() -> Unit)?,
    gate: FocusRequester,
    onAccept: () -> Unit,
) {
    when {
        kind != 0 -> {
            optionButton("Ver dispositivos", ButtonStyle.PRINCIPAL, onRetry!!, focusRequester = gate)
            optionButton("Cancelar", ButtonStyle.CRISTAL, onAccept)
        }
        else -> {
            // With kind 0 and no onRetry, the row shrinks to a single Aceptar button, which then
            // takes the focus and the primary style.
            if (onRetry != null) {
                optionButton("Reintentar", ButtonStyle.PRINCIPAL, onRetry, focusRequester = gate)
                optionButton("Aceptar", ButtonStyle.CRISTAL, onAccept)
            } else {
                optionButton("Aceptar", ButtonStyle.PRINCIPAL, onAccept, focusRequester = gate)
            }
        }
    }
}

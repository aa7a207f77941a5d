package app.ui4

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester

/**
 * Ata [gate] a este elemento: su solicitante de foco pasa a apuntar aquí y su contador cuenta el
 * elemento mientras está en composición, de modo que hasPendingResult solo pide foco a un
 * elemento que existe.
 */
@Composable
fun Modifier.pendingResultGate(gate: PendingResultGate): Modifier {
    DisposableEffect(gate) {
        gate.pendingCounter.intValue += 1
        onDispose { gate.pendingCounter.intValue -= 1 }
    }
    return focusRequester(gate.sharedState)
}

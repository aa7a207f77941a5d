/*
 * Turns key-down events into catalog grid moves and selections for a Compose onKeyEvent slot. It
 * returns true when the event is consumed.
 */
package app.catalog

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import app.ui4.PendingResultGate
import catalog.NavigationKey as MoveDirection
import com.dorvivik.feature.catalog.VerTodosViewModel

class CatalogKeyHandler(
    val viewModel: VerTodosViewModel,
    val pages: Map<CatalogFilter, PendingResultGate>,
    val pageState: androidx.compose.runtime.State<VerTodosUiState>,
    val onSelect: (Int?, String) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types return false, so each press acts once, on key-down.
        if (event.type != KeyEventType.KeyDown) {
            return false
        }
        return when (event.key) {
            Key.DirectionRight -> { viewModel.mover(MoveDirection.DERECHA); true }
            Key.DirectionLeft -> { viewModel.mover(MoveDirection.IZQUIERDA); true }
            Key.DirectionDown -> { viewModel.mover(MoveDirection.ABAJO); true }
            Key.DirectionUp -> {
                // The grid could not move further up: focus passes on to the page.
                val moved = viewModel.mover(MoveDirection.ARRIBA)
                // getValue throws if pages has no entry for the current orden.
                moved || pages.getValue(pageState.value.orden).hasPendingResult()
            }
            Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                // Auto-repeats of a held key are consumed but select nothing, and a null
                // enfocado() selects nothing too.
                if (event.nativeKeyEvent.repeatCount == 0) viewModel.enfocado()?.let { onSelect(it.id, it.contentType) }
                true
            }
            else -> false
        }
    }
}

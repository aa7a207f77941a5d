/*
 * Key handlers written as (KeyEvent) -> Boolean for chip lists, section navigation, playback and
 * search results. Each one acts only on KeyDown and rebuilds a Key from the native key code.
 * Returning true consumes the event, and returning false lets it pass on to other handlers. Where
 * Enter triggers an action, the action runs only when repeatCount is 0, so holding the key fires
 * it once.
 */
package app.schedule

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import app.animation.AnimatableState
import app.compose.runtime.IndexStore
import app.compose.runtime.SelectionState
import app.search.Direction
import app.settings.activateItem
import app.settings.findEnabledIndex
import com.dorvivik.core.network.cache.ResultadoBusqueda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ChipKeyHandler(
    private val scope: CoroutineScope,
    private val listState: AnimatableState,
    private val selectedIndex: SelectionState
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val ev = keyEvent.nativeKeyEvent
        if (keyEvent.type != KeyEventType.KeyDown) return false
        val key = Key(ev.keyCode)
        return when {
            // Down and Up pass a signed step of 320 to adjustScrollPosition; Left, Right and Enter
            // are consumed without action, so they never reach other handlers.
            key == Key.DirectionDown -> { adjustScrollPosition(listState, scope, selectedIndex, 320); true }
            key == Key.DirectionUp -> { adjustScrollPosition(listState, scope, selectedIndex, -320); true }
            key == Key.DirectionLeft || key == Key.DirectionRight || key == Key.Enter || key == Key.NumPadEnter -> true
            else -> false
        }
    }
}
private class SeccionNavHandler(
    private val seccion: List<Any?>,
    private val onSelec: ArrayList<Any?>,
    private val index: IndexStore
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val ev = keyEvent.nativeKeyEvent
        if (keyEvent.type != KeyEventType.KeyDown) return false
        val key = Key(ev.keyCode)
        if (key != Key.DirectionRight) return false
        // The search runs forward from -1; when it returns null, Right is still consumed but
        // nothing is activated.
        val nuevo = findEnabledIndex(-1, seccion, forward = true) ?: return true
        activateItem(seccion, onSelec, index, nuevo)
        return true
    }
}
private class PlaybackKeyHandler(
    private val scope: CoroutineScope,
    private val state: AnimatableState,
    private val onAccion: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val ev = keyEvent.nativeKeyEvent
        if (keyEvent.type != KeyEventType.KeyDown) return false
        val key = Key(ev.keyCode)
        return when {
            // scrollToItem runs inside scope.launch, so the handler returns at once while the jump
            // to item 1 or 0 goes on.
            key == Key.DirectionDown -> { scope.launch { state.scrollToItem(1) }; true }
            key == Key.DirectionUp -> { scope.launch { state.scrollToItem(0) }; true }
            key == Key.DirectionLeft || key == Key.DirectionRight -> true
            key == Key.Enter || key == Key.NumPadEnter || key == Key.DirectionCenter -> {
                if (ev.repeatCount == 0) onAccion()
                true
            }
            else -> false
        }
    }
}
/**
 * Each arrow maps to exactly one Direction for onMove, and Enter opens the current result if there
 * is one.
 */
private class ResultKeyHandler(
    private val onMove: (Direction) -> Unit,
    private val resultado: ResultadoBusqueda?,
    private val onAbrir: (ResultadoBusqueda) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val ev = keyEvent.nativeKeyEvent
        if (keyEvent.type != KeyEventType.KeyDown) return false
        val key = Key(ev.keyCode)
        return when {
            key == Key.DirectionRight -> { onMove(Direction.DERECHA); true }
            key == Key.DirectionLeft -> { onMove(Direction.IZQUIERDA); true }
            key == Key.DirectionDown -> { onMove(Direction.ABAJO); true }
            key == Key.DirectionUp -> { onMove(Direction.ARRIBA); true }
            key == Key.Enter || key == Key.NumPadEnter || key == Key.DirectionCenter -> {
                // Enter with no result is still consumed, so no other handler sees it.
                if (ev.repeatCount == 0 && resultado != null) onAbrir(resultado)
                true
            }
            else -> false
        }
    }
}

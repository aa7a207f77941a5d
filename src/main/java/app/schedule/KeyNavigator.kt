/*
 * Turns D-pad presses into row navigation callbacks and attaches them to a focusable modifier.
 * filaNavegable checks for Menu first. For any other key it builds a new KeyNavigator from the
 * current indice and total and delegates to it. The navigator clamps indices into 0..count-1,
 * wraps or stops at the ends, maps Up and Down to onToggle, and confirms on Enter. Focus changes
 * are reported separately through onFoco.
 */
package app.schedule

import androidx.compose.foundation.focusable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import app.ui.FocusAnchor
import app.ui.focusAnchor
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

private class KeyNavigator(
    private val count: Int,
    private val index: Int,
    private val wrapAround: Boolean,
    private val onSelect: (Int) -> Unit,
    private val onToggle: (Boolean) -> Unit,
    private val onBack: () -> Unit,
    private val onConfirm: (Int) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val ev = keyEvent.nativeKeyEvent
        if (keyEvent.type != KeyEventType.KeyDown) return false
        val key = Key(ev.keyCode)
        if (key == Key.DirectionRight) {
            // With wrapping, count 5 and index 4 give 0. Without wrapping, the index is clamped
            // first and then stops at the end, so index 4 stays 4 and index 9 also gives 4. An
            // empty row always targets 0.
            val target = if (wrapAround) {
                if (count <= 0) 0 else (index + 1) % count
            } else if (count <= 0) {
                0
            } else {
                (index.coerceIn(0, count - 1) + 1).coerceAtMost(count - 1)
            }
            onSelect(target)
            return true
        }
        if (key == Key.DirectionLeft) {
            if (wrapAround) {
                // Adding count keeps the modulo non-negative: with count 5, index 0 gives 4.
                onSelect(if (count <= 0) 0 else (index - 1 + count) % count)
            } else {
                val current = if (count <= 0) 0 else index.coerceIn(0, count - 1)
                // -1 marks "before the first item", which calls onBack instead of onSelect; index
                // 3 selects 2, and an empty row always goes back.
                val target = if (count <= 0 || current == 0) -1 else current - 1
                if (target == -1) onBack() else onSelect(target)
            }
            return true
        }
        if (key == Key.DirectionUp) {
            onToggle(false)
            return true
        }
        if (key == Key.DirectionDown) {
            onToggle(true)
            return true
        }
        if (key == Key.Enter || key == Key.NumPadEnter || key == Key.DirectionCenter) {
            // A held Enter and an empty row are consumed without confirming; the index is clamped,
            // so index 7 in a 5-item row confirms 4.
            if (ev.repeatCount == 0 && count > 0) onConfirm(index.coerceIn(0, count - 1))
            return true
        }
        return false
    }
}

/**
 * A home row that takes focus through [foco]: Left/Right move its index ([circular] wraps), Left on
 * the first item and the Menu key open the menu, Up/Down go to the section above or below, OK opens
 * the item.
 */
fun Modifier.filaNavegable(
    foco: FocusAnchor,
    onPosicion: (Int) -> Unit,
    circular: Boolean,
    indice: Int,
    total: Int,
    onMenu: () -> Unit,
    onVertical: (Int) -> Boolean,
    onOk: (Int) -> Unit,
    onFoco: (Boolean) -> Unit,
): Modifier = focusAnchor(foco)
    .onFocusChanged { onFoco(it.hasFocus) }
    .onKeyEvent { event ->
        if (event.type == KeyEventType.KeyDown && event.key == Key.Menu) {
            // Menu has to be handled here, because the navigator has no case for it and would
            // return false.
            onMenu()
            true
        } else {
            // The toggle's Boolean becomes a step for onVertical, with Down as 1 and Up as -1, and
            // onVertical's own result is ignored; onMenu also serves as onBack.
            KeyNavigator(total, indice, circular, onPosicion, { abajo -> onVertical(if (abajo) 1 else -1) }, onMenu, onOk)(event)
        }
    }
    .focusable()

/*
 * Reacts only to key-down events. D-pad right runs onEnter and d-pad down runs onBack, each only
 * when its flag is true and its callback is non-null. Returning true consumes the event.
 */
package app.ui4

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.Key

private class DpadKeyHandler(
    private val enterEnabled: Boolean,
    private val onEnter: (() -> Unit)?,
    private val backEnabled: Boolean,
    private val onBack: (() -> Unit)?,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Key-ups are never consumed, even for keys whose key-down was handled.
        if (keyEvent.type != KeyEventType.KeyDown) {
            return false
        }

        return when {
            Key(event.keyCode) == Key.DirectionRight && enterEnabled && onEnter != null -> {
                onEnter()
                true
            }
            Key(event.keyCode) == Key.DirectionDown && backEnabled && onBack != null -> {
                onBack()
                true
            }
            else -> false
        }
    }
}

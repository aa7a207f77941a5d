/*
 * Key handler with two modes chosen by kind, sharing a pressed flag held in MutableState. Kind 0
 * turns Back or Escape into a click that fires on key-up, and only after a key-down set the flag.
 * Any other kind fires onClick on Back key-down. In that mode, Enter, NumPadEnter and
 * DirectionCenter use a KeyDecision to arm on the first fresh press and then let events through.
 */
package app.ui4

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import app.classification.KeyDecision
import androidx.compose.ui.input.key.Key

private class KeyPressHandler(
    private val kind: Int,
    private val onClick: () -> Unit,
    private val pressed: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean =
        when (kind) {
            0 -> {
                val event = keyEvent.nativeKeyEvent
                if (Key(event.keyCode) == Key.Back || Key(event.keyCode) == Key.Escape) {
                    if (keyEvent.type == KeyEventType.KeyDown) {
                        pressed.value = true
                    }
                    // Because pressed is required, a key-up with no preceding key-down seen by
                    // this handler does not click.
                    if (keyEvent.type == KeyEventType.KeyUp && pressed.value) {
                        pressed.value = false
                        onClick()
                    }
                    // Both the down and the up of Back or Escape return true, so neither reaches
                    // other handlers.
                    true
                } else {
                    false
                }
            }

            else -> {
                val event = keyEvent.nativeKeyEvent
                // Only Back key-down is handled here; its key-up falls through to the final false.
                if (keyEvent.type == KeyEventType.KeyDown && Key(event.keyCode) == Key.Back) {
                    onClick()
                    true
                } else if (Key(event.keyCode) == Key.Enter || Key(event.keyCode) == Key.NumPadEnter || Key(event.keyCode) == Key.DirectionCenter) {
                    val down = pressed.value
                    val keyUp = keyEvent.type == KeyEventType.KeyUp
                    val repeat = keyEvent.type == KeyEventType.KeyDown && event.repeatCount > 0
                    // Until a fresh key press arms the handler, stray key-ups and repeats are consumed.
                    val decision = when {
                        // Nothing in this mode ever clears pressed, so after arming, every later
                        // event of these keys passes through.
                        down -> KeyDecision.DEJAR_PASAR
                        keyUp -> KeyDecision.DESCARTAR
                        repeat -> KeyDecision.DESCARTAR
                        else -> KeyDecision.ARMAR
                    }
                    when (decision) {
                        KeyDecision.DESCARTAR -> true
                        // Arming returns false, so the arming key-down itself still reaches the
                        // next handler.
                        KeyDecision.ARMAR -> {
                            pressed.value = true
                            false
                        }
                        KeyDecision.DEJAR_PASAR -> false
                        else -> false
                    }
                } else {
                    false
                }
            }
        }
}

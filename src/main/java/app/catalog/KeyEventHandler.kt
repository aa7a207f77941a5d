/*
 * Handles key-down events for a scrollable area while exitEnabled is true, and does nothing
 * otherwise. Down scrolls forward by animTime. Up scrolls back by the same amount, or, once the
 * scroll offset is already 0, disables the handler and moves focus to exitHandler. Back does the
 * same hand-off but also scrolls to the top. Left and Right are swallowed, and any other key
 * returns false so it keeps propagating. Scrolls are launched in the supplied scope because the
 * scroll animations suspend, while the handler must return at once.
 */
package app.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.ui.focus.FocusRequester

class KeyEventHandler(
    private val state: CoroutineScope,
    private val listState: ScrollState,
    private val exitEnabled: MutableState<Boolean>,
    private val animTime: Float,
    private val exitHandler: FocusRequester,
) : (KeyEvent) -> Boolean {

    override fun invoke(o: KeyEvent): Boolean {
        val keyEvent = o.nativeKeyEvent
        // Only KeyDown is handled, so each press acts once and not again on key-up; returning
        // false lets the event reach other handlers.
        if (!exitEnabled.value || o.type != KeyEventType.KeyDown) return false
        val keyCode = Key(keyEvent.keyCode)
        val keyCodes = Key.DirectionDown
        if (keyCode == keyCodes) {
            // The launch returns at once, so a second press can start a new scroll while the first
            // is still animating.
            state.launch { listState.animateScrollBy(animTime) }
        } else {
            val keyCodes2 = Key.DirectionUp
            if (keyCode == keyCodes2) {
                // value is the scroll offset in pixels, so 0 means the top, where there is nothing
                // further up to scroll.
                if (listState.value > 0) {
                    state.launch { listState.animateScrollBy(-animTime) }
                } else {
                    // Cleared before focus moves, so later keys are ignored until exitEnabled is
                    // set true again.
                    exitEnabled.value = false
                    // Any exception from requestFocus is dropped, and the key still counts as
                    // consumed.
                    runCatching {
                        exitHandler.requestFocus()
                    }
                }
            } else {
                val keyCodes3 = Key.Back
                if (keyCode == keyCodes3) {
                    exitEnabled.value = false
                    // The scroll to 0 animates in its own coroutine while focus moves in the same
                    // call.
                    state.launch { listState.animateScrollTo(0) }
                    runCatching {
                        exitHandler.requestFocus()
                    }
                } else {
                    val keyCodes4 = Key.DirectionLeft
                    // Returning true for Left and Right stops these keys from reaching other
                    // handlers.
                    if (keyCode == keyCodes4) {
                        // consumed without action
                    } else {
                        val keyCodes5 = Key.DirectionRight
                        if (keyCode == keyCodes5) {
                            // consumed without action
                        } else {
                            return false
                        }
                    }
                }
            }
        }
        // Reached only by the handled keys; true marks the event as consumed.
        return true
    }
}

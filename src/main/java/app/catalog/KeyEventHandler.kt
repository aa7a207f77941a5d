package app.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles only key-down events, and only while exitEnabled is true. Returns true when the key is
 * consumed.
 */
class KeyEventHandler(
    private val state: CoroutineScope,
    private val listState: q.m1_2,
    private val exitEnabled: MutableState<Boolean>,
    private val animTime: Float,
    private val exitHandler: b1.u_2,
) : (KeyEvent) -> Boolean {

    override fun invoke(o: KeyEvent): Boolean {
        val keyEvent = o.nativeKeyEvent
        // Key-up events, and every key once exit is disabled, pass on unconsumed.
        if (!exitEnabled.value || o.type != KeyEventType.KeyDown) return false
        val keyCode = Key(keyEvent.keyCode)
        val keyCodes = Key.c
        if (keyCode == keyCodes) {
            state.launch(block = KeyScrollLambda(listState, animTime, null, 0))
        } else {
            val keyCodes2 = Key.b
            if (keyCode == keyCodes2) {
                // A positive value scrolls. Otherwise the key exits.
                if (listState.a.g() > 0) {
                    state.launch(block = KeyScrollLambda(listState, animTime, null, 1))
                } else {
                    // Cleared before calling the handler, so later keys fall through at the first
                    // check. Handler failures are swallowed.
                    exitEnabled.value = false
                    runCatching {
                        b1.u_2.b(exitHandler)
                    }
                }
            } else {
                val keyCodes3 = Key.a
                if (keyCode == keyCodes3) {
                    exitEnabled.value = false
                    state.launch(block = ScrollAnimationLambda(listState, null, 1))
                    runCatching {
                        b1.u_2.b(exitHandler)
                    }
                } else {
                    val keyCodes4 = Key.d
                    // Key.d and Key.e are consumed, so they do nothing and do not propagate.
                    if (keyCode == keyCodes4) {
                        // consumed without action
                    } else {
                        val keyCodes5 = Key.e
                        if (keyCode == keyCodes5) {
                            // consumed without action
                        } else {
                            return false
                        }
                    }
                }
            }
        }
        return true
    }
}

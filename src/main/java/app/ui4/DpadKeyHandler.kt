package app.ui4

import android.support.v4.media.session.c_2
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import n1.a_2

private class DpadKeyHandler(
    private val enterEnabled: Boolean,
    private val onEnter: (() -> Unit)?,
    private val backEnabled: Boolean,
    private val onBack: (() -> Unit)?,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Only key-down is acted on. Key-up and other types are never consumed.
        if (keyEvent.type != KeyEventType.KeyDown) {
            return false
        }

        return when {
            // A key is consumed only when its flag is set and a handler exists. Otherwise false
            // lets other handlers see it.
            a_2.a(c_2.i(event.keyCode), a_2.e) && enterEnabled && onEnter != null -> {
                onEnter()
                true
            }
            a_2.a(c_2.i(event.keyCode), a_2.c) && backEnabled && onBack != null -> {
                onBack()
                true
            }
            else -> false
        }
    }
}

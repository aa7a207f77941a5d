package app.catalog

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

/**
 * Vigila tres teclas: una pulsación nueva (KeyDown sin repetición) marca
 * [pressedState], y el evento se consume mientras no haya ninguna marcada.
 * Las demás teclas no se consumen.
 */
class KeyEventFilter(
    private val pressedState: MutableState<Boolean>
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(wrapper: ComposeKeyEvent): Boolean {
        val e = wrapper.nativeKeyEvent
        if (Key(e.keyCode) != Key.F && 
            Key(e.keyCode) != Key.S && 
            Key(e.keyCode) != Key.G) return false
        
        // A fresh KeyDown marks the key as pressed
        if (e.action == KeyEvent.ACTION_DOWN && e.repeatCount == 0) {
            // Nothing in this class clears the flag. Once it is set, none of the three keys are
            // consumed.
            pressedState.value = true
        }
        
        // Consume the event only while no press has been recorded
        return !pressedState.value
    }
}

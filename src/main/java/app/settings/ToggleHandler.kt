/*
 * Copies each focus change into presetCalidad and calls onFocused only when focus is gained. The
 * same steps run for every ev value.
 */
package app.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class ToggleHandler(
    private val onFocused: () -> Unit,
    private val presetCalidad: MutableState<Boolean>,
    private val ev: Int,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        when (ev) {
            0, 1, 2, 3 -> {
                val value = state.isFocused
                presetCalidad.value = value
                // Losing focus sets the state to false but does not call onFocused.
                if (value) onFocused()
            }

            else -> {
                val value = state.isFocused
                presetCalidad.value = value
                if (value) onFocused()
            }
        }
    }
}

/*
 * Turns a PIN submission into a launched PinEntryCoroutine run. The entered pin is passed with the
 * manager, mode, navigator and the shared error, row, existing-PIN, step and first-PIN states.
 */
package app.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.pinlock.PinLockManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PinSubmitAction(
    private val scope: CoroutineScope,
    private val loading: Boolean,
    private val settings: PinLockManager,
    private val source: PinMode,
    private val navigator: (String) -> Unit,
    private val errorState: MutableState<String?>,
    private val rowsState: MutableIntState,
    private val existingPin: MutableState<String>,
    private val stepState: MutableIntState,
    private val firstPinState: MutableState<String>,
) : (String) -> Unit {
    /**
     * Returns without waiting, so a second submit launches another run beside the first. loading
     * is the Boolean captured at construction, not a live state.
     */
    override fun invoke(pin: String) {
        scope.launch {
            PinEntryCoroutine(
                loading, settings, pin, source, navigator, errorState, rowsState, existingPin, stepState, firstPinState,
            )
        }
    }
}

/*
 * Maps remote key events on the live TV screen to NavKey values, forwards them to LiveTvViewModel
 * and returns whether each event was consumed. When enabled, an OK press is split into a short or
 * a long press using pressTime and longPressTriggered, which the caller owns and which persist
 * across events. Other keys act on key down.
 */
package app.livetv

import android.view.KeyEvent
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dorvivik.feature.epg.LiveTvViewModel

class LiveTvKeyHandler(
    private val enabled: Boolean,
    private val viewModel: LiveTvViewModel,
    private val navigate: () -> Unit,
    private val uiState: State<LiveTvUiState>,
    private val blocked: State<Boolean>,
    private val pressTime: MutableLongState,
    private val longPressTriggered: MutableState<Boolean>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {

    override fun invoke(wrapper: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val event = wrapper.nativeKeyEvent

        // Keys are not handled while a PIN is requested, input is blocked or the notice dialog is open
        if (uiState.value.pidiendoPin) return false
        if (blocked.value) return false
        if (uiState.value.avisar != null) return false

        // Unmapped key codes yield null and are returned unconsumed.
        val key = when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> NavKey.IZQUIERDA
            KeyEvent.KEYCODE_DPAD_RIGHT -> NavKey.DERECHA
            KeyEvent.KEYCODE_DPAD_UP -> NavKey.ARRIBA
            KeyEvent.KEYCODE_DPAD_DOWN -> NavKey.ABAJO
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER -> NavKey.OK
            KeyEvent.KEYCODE_CHANNEL_UP -> NavKey.CANAL_MAS
            KeyEvent.KEYCODE_CHANNEL_DOWN -> NavKey.CANAL_MENOS
            KeyEvent.KEYCODE_BACK -> NavKey.ATRAS
            KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_GUIDE -> NavKey.MENU
            else -> null
        }

        if (key == null) return false

                // A down event with repeatCount 0 records the press time. A later repeat opens the
                // channel notice once, when isLongPress is set or 700 ms have passed: for a down
                // at 1000 and a repeat at 1750, 750 ≥ 700, so it fires. On release, a short OK is
                // sent only if no long press fired, and pressTime is then reset.
                if (key == NavKey.OK && enabled) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (event.repeatCount == 0) {
                    pressTime.longValue = event.eventTime
                    longPressTriggered.value = false
                } else if (!longPressTriggered.value && pressTime.longValue > 0L) {
                    if (event.isLongPress || event.eventTime - pressTime.longValue >= 700L) {
                        longPressTriggered.value = true
                        viewModel.abrirAvisoDelCanal()
                    }
                }
            } else if (event.action == KeyEvent.ACTION_UP) {
                if (!longPressTriggered.value && pressTime.longValue > 0L) {
                    viewModel.pulsar(NavKey.OK, navigate)
                }
                pressTime.longValue = 0L
            }
            return true
        }

        if (event.action == KeyEvent.ACTION_DOWN) {
            // Repeated presses are ignored for the navigation keys (OK, Back, Menu)
            val isNavigation = event.repeatCount <= 0 || !NAVIGATION_KEYS.contains(key)
            if (isNavigation) {
                viewModel.pulsar(key, navigate)
            }
        }

        // Every mapped key is consumed, including its ACTION_UP, even when nothing is sent to the
        // view model.
        return true
    }
}

package app.livetv

import android.view.KeyEvent
import com.dorvivik.feature.epg.LiveTvViewModel

/**
 * Consumes every mapped key, on both key down and key up. Unmapped keys return false so other
 * handlers still receive them.
 */
class LiveTvKeyHandler(
    private val enabled: Boolean,
    private val viewModel: LiveTvViewModel,
    private val navigate: () -> Unit,
    private val uiState: k0.d1_2<LiveTvUiState>,
    private val blocked: k0.d1_2<Boolean>,
    private val pressTime: k0.k1_2,
    private val longPressTriggered: k0.d1_2<Boolean>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {

    override fun invoke(wrapper: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val event = wrapper.nativeKeyEvent

        // Keys are not handled while a PIN is requested, input is blocked or the notice dialog is open
        if (uiState.value.pidiendoPin) return false
        if (blocked.value) return false
        if (uiState.value.avisar != null) return false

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

        // Key event type: 2 is key down, 1 is key up
        if (key == NavKey.OK && enabled) {
            if (d8.h0_2.x(event) == 2) {
                if (event.repeatCount == 0) {
                    pressTime.h(event.eventTime)
                    longPressTriggered.value = false
                } else if (!longPressTriggered.value && pressTime.g() > 0L) {
                    // Long press example: first down at 1000 and a repeat at 1750 gives 750 >=
                    // 700. The notice then opens once, and the later release is ignored.
                    if (event.isLongPress || event.eventTime - pressTime.g() >= 700L) {
                        longPressTriggered.value = true
                        viewModel.abrirAvisoDelCanal()
                    }
                }
            } else if (d8.h0_2.x(event) == 1) {
                if (!longPressTriggered.value && pressTime.g() > 0L) {
                    viewModel.pulsar(NavKey.OK, navigate)
                }
                // Zero means no press is in progress, so a repeat or release without a recorded
                // first down does nothing.
                pressTime.h(0L)
            }
            return true
        }

        if (d8.h0_2.x(event) == 2) {
            // Repeated presses are ignored for keys listed in nonRepeatingKeys
            val isNavigation = event.repeatCount <= 0 || !nonRepeatingKeys.contains(key)
            if (isNavigation) {
                viewModel.pulsar(key, navigate)
            }
        }

        return true
    }
}

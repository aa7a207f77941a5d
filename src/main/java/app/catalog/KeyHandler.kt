/*
 * Turns key events into actions. Enter, numpad Enter and the D-pad center key run a press timer.
 * Its state lives in the shared pressStart and pressed values, and a pressStart of 0 means no
 * press is in progress. KeyDown launches a job that gets onLongPress, pressStart and pressed.
 * KeyUp cancels that job and reads pressed to decide whether to confirm. The four arrow keys call
 * onOpen or onClose with a direction flag.
 */
package app.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import app.classification.PressAction
import app.tasks.DispatchingSuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Enter/OK: al bajar arranca la espera de pulsación larga, al soltar confirma si no hubo pulsación
 *  larga. Flechas: avisan la dirección al pulsarse. */
class KeyHandler(
    private val scope: CoroutineScope,
    private val onConfirm: () -> Unit,
    private val onOpen: (Boolean) -> Unit,
    private val onClose: (Boolean) -> Unit,
    private val pressStart: MutableState<Long>,
    private val pressed: MutableState<Boolean>,
    private val pendingJob: MutableState<Job?>,
    private val onLongPress: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // The key is built from the Android native key code, so the matching uses platform key
        // codes.
        return when (val key = Key(event.keyCode)) {
            Key.Enter, Key.NumPadEnter, Key.DirectionCenter -> {
                val type = keyEvent.type
                val keyType = type
                if (keyType == KeyEventType.KeyDown) {
                    // Only the first KeyDown of a hold starts the timer. Repeated KeyDowns while
                    // the key is held find pressStart nonzero and change nothing.
                    if (pressStart.value == 0L) {
                        pressStart.value = System.currentTimeMillis()
                        pressed.value = false
                        // Any earlier job is cancelled before the new one is stored, so at most
                        // one wait is pending.
                        pendingJob.value?.cancel()
                        pendingJob.value =
                            scope.launch(block = DispatchingSuspendLambda(onLongPress, pressStart, pressed, null, 9))
                    }
                } else if (keyType == KeyEventType.KeyUp) {
                    pendingJob.value?.cancel()
                    val stamp = pressStart.value
                    // If pressed was set during the hold, the release does nothing. Otherwise it
                    // counts as a short press (ABRIR).
                    val held = if (pressed.value) PressAction.NADA else PressAction.ABRIR
                    // Both values are reset before confirming, so the next KeyDown starts a new
                    // press even if onConfirm triggers more input.
                    pressStart.value = 0L
                    pressed.value = false
                    // A stamp of 0 means no KeyDown was recorded, so the release is ignored.
                    if (stamp > 0 && held == PressAction.ABRIR) onConfirm()
                }
                // Confirm keys are consumed on every event type, even when nothing happens.
                true
            }

            else -> {
                val type = keyEvent.type
                val eventKeyType = type
                // Keys other than the confirm keys act only on KeyDown. Returning false on other
                // event types leaves the event to other handlers.
                if (eventKeyType != KeyEventType.KeyDown) {
                    false
                } else {
                    // Right and left call onOpen with true and false. Down and up call onClose
                    // with true and false. Any other key returns false.
                    when (key) {
                        Key.DirectionRight -> {
                            onOpen(true)
                            true
                        }

                        Key.DirectionLeft -> {
                            onOpen(false)
                            true
                        }

                        Key.DirectionUp -> {
                            onClose(false)
                            true
                        }

                        Key.DirectionDown -> {
                            onClose(true)
                            true
                        }

                        else -> false
                    }
                }
            }
        }
    }
}

/*
 * Matches Compose key events against the key and phase chosen by a numeric variant and runs the
 * supplied action on a match. It returns whether the event was consumed. The class implements the
 * function type (KeyEvent) -> Boolean, so an instance can be passed directly as a key-event
 * callback. Variants 0 to 6 react to KeyDown, while every other value reacts to KeyUp and also
 * accepts Back.
 */
package activation

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * The variant selects the branch in invoke, and any value outside 0 to 6 falls to the KeyUp
 * branch. The action's return value is ignored everywhere except variant 4.
 */
class KeyActionHandler(
    val variant: Int,
    val action: () -> Any
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // The repeat count is read from the platform event under the Compose wrapper.
        val event = keyEvent.nativeKeyEvent
        return when (variant) {
            0 -> {
                // Enter, the D-pad center and numpad Enter are all treated as the same confirm
                // key.
                if (keyEvent.type == KeyEventType.KeyDown && (keyEvent.key == Key.Enter || keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.NumPadEnter)
                ) {
                    action()
                    true
                } else {
                    false
                }
            }

            1 -> {
                if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionDown
                ) {
                    action()
                    true
                } else {
                    false
                }
            }

            2 -> {
                // This branch has the same condition and outcome as variant 1.
                if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionDown
                ) {
                    action()
                    true
                } else {
                    false
                }
            }

            3 -> {
                if (keyEvent.type == KeyEventType.KeyDown) {
                    val key = keyEvent.key
                    if (key == Key.DirectionUp || key == Key.DirectionDown || key == Key.DirectionLeft || key == Key.DirectionRight
                    ) {
                        // These keys are consumed without triggering the action
                        true
                    } else if (key == Key.DirectionCenter || key == Key.Enter || key == Key.NumPadEnter
                    ) {
                        // A repeatCount of 0 marks the first press, and holding the key sends
                        // further KeyDown events with higher counts. For counts 0, 1 and 2, the
                        // action runs once and all three events return true.
                        if (event.repeatCount == 0) {
                            action()
                        }
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }

            4 -> {
                // Because of short-circuiting, the action runs only after the type and key match.
                // Its result must be a Boolean or the cast throws, and false leaves the event
                // unconsumed.
                keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionRight && (action() as Boolean)
            }

            5 -> {
                if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionUp
                ) {
                    action()
                    true
                } else {
                    false
                }
            }

            6 -> {
                if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionRight
                ) {
                    action()
                    true
                } else {
                    false
                }
            }

            else -> {
                // Reacting on release means holding the key does nothing until it is let go.
                if (keyEvent.type == KeyEventType.KeyUp) {
                    val key = keyEvent.key
                    if (key == Key.DirectionCenter || key == Key.Enter || key == Key.Back
                    ) {
                        action()
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        }
    }
}

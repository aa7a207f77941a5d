/*
 * Key handler that reacts only to key-down events. Left runs the first action when mode is 0, and
 * Down runs the second action in every mode.
 */
package app.search

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TecladoHandler(private val mode: Int, private val onFirstAction: () -> Unit, private val onSecondAction: () -> Unit) :
    ((KeyEvent) -> Boolean) {
        override fun invoke(event: KeyEvent): Boolean {
            // Key-up events are left unconsumed, so each press fires at most one action.
            if (event.type != KeyEventType.KeyDown) return false

            val key = event.key
            return when {
                key == Key.DirectionLeft -> {
                    // With any mode other than 0, Left returns false and stays available to other
                    // handlers.
                    if (mode != 0) {
                        return false
                    }
                    onFirstAction()
                    true
                }

                key == Key.DirectionDown -> {
                    onSecondAction()
                    true
                }

                else -> false
            }
        }
    }

package app.catalog

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Filtro de key-down para la navegación: true solo al pulsar las flechas ←/→.
object KeyDownNavFilter : (KeyEvent) -> Boolean {
    /**
     * Key-up returns false, so each press passes once.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return keyEvent.type == KeyEventType.KeyDown
            && (keyEvent.key == Key.DirectionLeft || keyEvent.key == Key.DirectionRight)
    }
}

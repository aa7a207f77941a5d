package app.ui4

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Predicado sobre eventos de tecla: deja pasar solo las pulsaciones (KeyDown) de dos teclas concretas.
 */
internal val KeyPressFilter: (KeyEvent) -> Boolean = {
    it.type == KeyEventType.KeyDown && (it.key == Key.DirectionLeft || it.key == Key.DirectionRight)
}

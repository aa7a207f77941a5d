package app.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Fila de botones de la ficha: al subir desde ella, la sinopsis que no cabe ([showScrollHint])
 * pasa a poder enfocarse para leerla entera. La tecla sigue su curso.
 */
class ButtonRowKeyHandler(
    private val showScrollHint: MutableState<Boolean>,
    private val focused: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp && showScrollHint.value) focused.value = true
        return false
    }
}

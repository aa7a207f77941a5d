package app.settings

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

// Reenvía al manejador, con su índice, solo los eventos de tecla pulsada.
internal class KeyEventFilter(val block: (Int, KeyEvent) -> Boolean, val caseIndex: Int) : Function1<KeyEvent, Boolean> {
    /**
     * Key-up and other event types return false, so they are not consumed.
     */
    override fun invoke(event: KeyEvent): Boolean = if (event.type == KeyEventType.KeyDown) block(caseIndex, event) else false

}

/*
 * Key handler for the cell at (row, column) in keyRows. It consumes key-down presses that would
 * leave the grid's right or bottom edge.
 */
package app.search

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class NavegacionTecladoHandler(
    private val row: Int,
    private val column: Int,
    private val onFirstAction: () -> Unit,
    private val onSecondAction: () -> Unit,
) : ((KeyEvent) -> Boolean) {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false

        val key = event.key
        // Right on the last column of this row runs the first action. Rows may differ in length.
        if (key == Key.DirectionRight && column == keyRows[row].lastIndex) {
            onFirstAction()
            return true
        }
        // Down on the last row runs the second action, and every other key is left unhandled.
        return if (key == Key.DirectionDown && row == keyRows.lastIndex) {
            onSecondAction()
            true
        } else {
            false
        }
    }
}

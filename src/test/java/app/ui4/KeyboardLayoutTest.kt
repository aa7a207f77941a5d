/*
 * Checks KeyboardLayout2's forty-key grid and how aplicarTecla edits a text with one key under a
 * length limit, through a helper whose limit defaults to 40.
 */
package app.ui4

import org.junit.Assert.assertEquals
import org.junit.Test

class KeyboardLayoutTest {
    private fun aplicar(texto: String, tecla: KeyboardKey, max: Int = 40) = KeyboardLayout2.aplicarTecla(texto, tecla, max)

    @Test fun layoutHasFortyKeysAndIndexesRowByRow() {
        assertEquals(40, KeyboardLayout2.totalTeclas)
        assertEquals(KeyboardKey.Back, KeyboardLayout2.filas[3].last())
        // Row 3, column 7 gives index 37, which fits rows of ten keys counted row by row.
        assertEquals(37, KeyboardLayout2.indiceDe(3, 7))
    }

    @Test fun keysEditTheTextWithinTheLimit() {
        assertEquals("AB", aplicar("A", KeyboardKey.Character('B')))
        assertEquals("ABC", aplicar("ABC", KeyboardKey.Character('D'), max = 3))
        assertEquals("A", aplicar("AB", KeyboardKey.Back))
        assertEquals("", aplicar("", KeyboardKey.Back))
        assertEquals("", aplicar("ABC", KeyboardKey.Clear))
    }

    @Test fun spaceIsNeverLeadingNorDoubled() {
        assertEquals("", aplicar("", KeyboardKey.Space))
        assertEquals("A ", aplicar("A", KeyboardKey.Space))
        assertEquals("A ", aplicar("A ", KeyboardKey.Space))
        // At the limit, a space is dropped like any other character.
        assertEquals("AB", aplicar("AB", KeyboardKey.Space, max = 2))
    }
}

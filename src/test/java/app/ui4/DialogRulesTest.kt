/*
 * Checks two dialog rules without a screen: the PIN keypad hands its digits on only once the
 * fourth arrives, and the error dialog's buttons put retry first, notify last and, in the middle,
 * null or the given action.
 */
package app.ui4

import androidx.compose.runtime.mutableStateOf
import app.retry.ErrorAction
import app.ui3.UiUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DialogRulesTest {
    @Test fun pinKeypadHandsOnFourDigitsOnceAndIgnoresAFifth() {
        val digitos = mutableStateOf("12")
        val entregados = mutableListOf<String>()
        agregarDigito('3', digitos, entregados::add)
        assertEquals(emptyList<String>(), entregados)
        agregarDigito('4', digitos, entregados::add)
        agregarDigito('5', digitos, entregados::add)
        assertEquals("1234", digitos.value)
        assertEquals(listOf("1234"), entregados)
    }

    @Test fun errorButtonsKeepRetryFirstAndNotifyLast() {
        assertEquals(listOf(ErrorAction.REINTENTAR, null, ErrorAction.NOTIFICAR), UiUtils.errorButtons(null))
        assertEquals(ErrorAction.REINICIAR_LA_APP, UiUtils.errorButtons(ErrorAction.REINICIAR_LA_APP)[1])
        // NOTIFICAR cannot be the middle action: the call throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { UiUtils.errorButtons(ErrorAction.NOTIFICAR) }
    }
}

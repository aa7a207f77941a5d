package app.pinlock

import android.view.KeyEvent
import androidx.datastore.preferences.core.edit
import app.flow.ParentalPinStore
import app.flow.profileDataStore
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The parental PIN from the launcher: the home's menu, Ajustes, Control parental. */
class ParentalPinFromHomeTest : DesdeElInicio() {
    /** No PIN stored: the profile's store is one a process, so a rerun in the same JVM would find the first try's. */
    @Before fun sinPin() = runBlocking<Unit> { CuentaDePrueba.context.profileDataStore.edit { it.remove(ParentalPinStore.parentalPinKey) } }

    private fun teclear(pin: String) = pin.forEach { pulsar(compose, it.toString()) }

    /** The pad's answer to a PIN just typed: the error shows once the store has checked it. */
    private fun incorrecto() = esperar(compose, 30) { hay(compose, "PIN incorrecto") }

    @Test fun theParentalPinIsCreatedThenCheckedAndFiveFailuresMakeItWait() {
        ArranqueDePrueba.hastaElInicio(compose)
        tecla(KeyEvent.KEYCODE_MENU)
        pulsar(compose, "Ajustes")
        pulsar(compose, "Control parental")
        pulsar(compose, "Activar")
        teclear("1234")
        esperar(compose, 30) { hay(compose, "Repite el PIN") }
        teclear("1234")
        // Stored, the tab offers to change it: the current PIN is checked first.
        pulsar(compose, "Cambiar")
        esperar(compose, 30) { hay(compose, "Tu PIN actual") }
        repeat(5) {
            teclear("0000")
            incorrecto()
        }
        // After the fifth failure even the right PIN waits its turn.
        teclear("1234")
        incorrecto()
        assertTrue(hay(compose, "Tu PIN actual"))
        assertTrue(runBlocking { ParentalPinStore(CuentaDePrueba.context).verifyPin("1234") })
    }
}

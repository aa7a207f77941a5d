package app.settings

import android.view.KeyEvent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import app.flow.ParentalPinStore
import app.settings2.UserSettingsRepository
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings and the parental PIN from the launcher: the home's menu opens Ajustes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SettingsFromHomeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    private fun hay(texto: String) = ArranqueDePrueba.hay(compose, texto)

    private fun pulsar(texto: String) {
        esperar(compose, 20) { hay(texto) }
        compose.onNode(hasText(texto) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    private fun teclear(pin: String) = pin.forEach { pulsar(it.toString()) }

    /** From the home: the Menu key, then Ajustes. */
    private fun ajustes() {
        val actividad = ArranqueDePrueba.hastaElInicio(compose)
        compose.runOnUiThread {
            actividad.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
            actividad.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        }
        pulsar("Ajustes")
        esperar(compose, 20) { hay("Control parental") }
    }

    @Test fun aSettingChosenFromTheHomesMenuIsSavedAndReadBack() {
        ajustes()
        pulsar("Inactividad")
        pulsar("1 hora")
        val guardados = UserSettingsRepository(CuentaDePrueba.context)
        esperar(compose, 10) { runBlocking { guardados.inactivityTimeoutMinutes.first() } == 60 }
    }

    @Test fun theParentalPinIsCreatedThenCheckedAndFiveFailuresMakeItWait() {
        ajustes()
        pulsar("Control parental")
        pulsar("Activar")
        teclear("1234")
        esperar(compose, 5) { hay("Repite el PIN") }
        teclear("1234")
        // Stored, the tab offers to change it: the current PIN is checked first.
        pulsar("Cambiar")
        esperar(compose, 5) { hay("Tu PIN actual") }
        repeat(5) {
            teclear("0000")
            esperar(compose, 5) { hay("PIN incorrecto") }
        }
        // After the fifth failure even the right PIN waits its turn.
        teclear("1234")
        esperar(compose, 5) { hay("PIN incorrecto") }
        assertTrue(hay("Tu PIN actual"))
        assertTrue(runBlocking { ParentalPinStore(CuentaDePrueba.context).verifyPin("1234") })
    }
}

package activation

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.core.network.central.CentralError
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.PanelError
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Activation from the launcher, against the licence stand-ins that refuse every code: the keypad's code is
 * refused by central, and provisioning after a code (as central would leave it) is refused by the panel's
 * /activate. Nothing of an account is stored either way.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ActivationFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val store get() = CuentaDePrueba.store

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    private fun hay(texto: String) = ArranqueDePrueba.hay(compose, texto)

    /** Focuses the key whose label is [texto] and presses the remote's centre key on it. */
    private fun pulsar(texto: String) {
        compose.onNodeWithText(texto).onParent().requestFocus()
        compose.onNodeWithText(texto).onParent().performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
    }

    @Test fun aCodeTypedOnTheKeypadIsRefusedByCentral() {
        ArranqueDePrueba.lanzar()
        esperar(compose, 20) { hay("Activar") }
        "ABCD2345".forEach { pulsar(it.toString()) }
        pulsar("Activar")
        esperar(compose, 20) { hay(CentralError.NotFound.userMessage) }
        runBlocking { assertNull(store.getString("active_code")) }
    }

    @Test fun provisioningStopsAtTheRefusingActivate() {
        runBlocking {
            store.putString("active_code", "ABCD-2345")
            store.putString("active_panel_url", CuentaDePrueba.panel.baseUrl)
        }
        ArranqueDePrueba.lanzar()
        esperar(compose, 30) { hay("No se ha podido activar") }
        esperar(compose, 5) { hay(PanelError.CodeNotFound.userMessage) && hay("Usar otro código") }
        runBlocking { assertNull(store.getString("service_config")) }
    }
}

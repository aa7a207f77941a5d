package activation

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.central.CentralError
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Activation from the launcher, against the licence stand-in that refuses every code: the code typed on the
 * keypad is refused by central, and nothing of an account is stored (provisioning: ProvisioningFromStartTest).
 */
@OptIn(ExperimentalTestApi::class)
class ActivationFromStartTest : DesdeElInicio() {
    private val store get() = CuentaDePrueba.store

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
}

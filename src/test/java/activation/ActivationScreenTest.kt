package activation

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import app.log.ActivationScreen
import com.dorvivik.core.network.central.CentralError
import com.dorvivik.feature.activation.ActivationViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.CentralServer

/**
 * The activation screen with no account stored, against the central stand-in (the licence server, which
 * refuses every code): the code typed on the keypad goes to central, its refusal is shown and nothing is
 * stored; Back asks to leave.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class ActivationScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val central = CentralServer().start().also { System.setProperty("central.host", it.host) }
    private val store = GrafoDeActivacion.store
    private var actividad: ActivityController<ComponentActivity>? = null
    private var exitos = 0

    @After fun cerrar() {
        actividad?.get()?.findViewById<android.view.ViewGroup>(android.R.id.content)?.removeAllViews()
        actividad?.pause()?.stop()?.destroy()
        central.stop()
        System.clearProperty("central.host")
    }

    private fun mostrar(vm: ActivationViewModel) {
        actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup().also {
            it.get().setContent { ActivationScreen(onNavigateToSuccess = { exitos++ }, model = vm) }
        }
        compose.waitUntil(5_000) { existe("Activar") }
    }

    private fun existe(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()

    /** Focuses the key whose label is [texto] and presses the remote's centre key on it. */
    private fun pulsar(texto: String) {
        compose.onNodeWithText(texto).onParent().requestFocus()
        compose.onNodeWithText(texto).onParent().performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
    }

    @Test fun aCodeTypedOnTheKeypadIsRefusedByCentralAndNothingIsStored() {
        val vm = GrafoDeActivacion.activacion()
        mostrar(vm)
        "ABCD2345X".forEach { pulsar(it.toString()) }
        // Eight characters at most, shown in two groups of four.
        assertEquals("ABCD-2345", vm.codeInput.value)
        pulsar("Activar")
        compose.waitUntil(10_000) { existe(CentralError.NotFound.userMessage) }
        assertEquals(0, exitos)
        runBlocking {
            assertNull(store.getString("active_code"))
            assertNull(store.getString("active_panel_url"))
        }
    }

    @Test fun backAsksToLeave() {
        mostrar(GrafoDeActivacion.activacion())
        compose.runOnUiThread { actividad!!.get().onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("¿Salir de", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }
}

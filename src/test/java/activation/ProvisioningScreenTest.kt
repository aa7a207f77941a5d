package activation

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import app.activation.ActivationSuccessScreen
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.PanelError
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

/**
 * Provisioning after a code: with a stored account it goes straight on; with only a code and a panel, the
 * panel's /activate (the licence stand-in) refuses and the screen shows the refusal with its way out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class ProvisioningScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var actividad: ActivityController<ComponentActivity>? = null
    private var listo = 0

    @After fun cerrar() {
        actividad?.get()?.findViewById<android.view.ViewGroup>(android.R.id.content)?.removeAllViews()
        actividad?.pause()?.stop()?.destroy()
        CuentaDePrueba.restaurar()
    }

    private fun mostrar() {
        val vm = GrafoDeActivacion.aprovisionamiento()
        actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup().also {
            it.get().setContent { ActivationSuccessScreen(onListo = { listo++ }, onOtroCodigo = {}, model = vm) }
        }
    }

    private fun existe(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()

    @Test fun aStoredAccountGoesStraightOn() {
        CuentaDePrueba.activada()
        mostrar()
        compose.waitUntil(10_000) { listo == 1 }
    }

    @Test fun theRefusingActivateStandInStopsProvisioningWithItsRefusal() {
        val store = GrafoDeActivacion.store
        System.setProperty("central.host", CuentaDePrueba.central.host)
        runBlocking {
            store.putString("active_code", "ABCD-2345")
            store.putString("active_panel_url", CuentaDePrueba.panel.baseUrl)
        }
        mostrar()
        compose.waitUntil(10_000) { existe("No se ha podido activar") }
        assertEquals(true, existe(PanelError.CodeNotFound.userMessage))
        assertEquals(true, existe("Usar otro código"))
        assertEquals(0, listo)
        runBlocking { assertNull(store.getString("service_config")) }
    }
}

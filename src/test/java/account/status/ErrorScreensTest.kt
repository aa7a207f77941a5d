package account.status

import activation.GrafoDeActivacion
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.retry.AccountSource
import app.ui4.DefaultTextStyle
import app.ui4.RendererBinding
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The account-state screens behind a stored account: the expired service names the client, its restart goes to
 * the activity's error renderer as an account matter, and Back asks to leave; the unlinked device's Reintentar
 * asks the account checker, which (the tunnel being up, so the door is not asked) takes the line from the panel,
 * and a line the panel has turned off keeps the screen, with the time of the check.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class ErrorScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var actividad: ActivityController<ComponentActivity>? = null

    @After fun cerrar() {
        // The screen's composition ends inside the test's Compose clock: torn down with its views, the state a
        // focus gate writes as it leaves (app.ui4.PendingResultGate) keeps the next test's Compose from idling.
        actividad?.get()?.let { a -> compose.runOnUiThread { a.setContent {} } }
        compose.waitForIdle()
        actividad?.pause()?.stop()?.destroy()
        CuentaDePrueba.restaurar()
    }

    private fun existe(texto: String) = compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test fun theExpiredServiceNamesTheClientRestartsThroughTheRendererAndBackAsksToLeave() {
        val cliente = CuentaDePrueba.activada()["clientId"].asString
        val comprobador = GrafoDeActivacion.comprobador()
        val pedidos = mutableListOf<Pair<Any?, Any?>>()
        val renderer = RendererBinding({ fuente: Any?, id: Any? -> pedidos += fuente to id }, {})
        actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup().also {
            it.get().setContent {
                CompositionLocalProvider(checkStateSaver provides comprobador, DefaultTextStyle.defaultStyle provides renderer) {
                    showExpiredService(cliente)
                }
            }
        }
        compose.waitUntil(5_000) { existe("Tu servicio ha caducado") }
        assertEquals(true, existe("ID de cliente: $cliente"))
        compose.onNodeWithText("Reiniciar la app").performClick()
        assertEquals(listOf<Pair<Any?, Any?>>(AccountSource.CUENTA to PantallaDeError.CUENTA_CADUCADA.id), pedidos)

        compose.runOnUiThread { actividad!!.get().onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(5_000) { existe("¿Salir de") }
    }

    @Test fun retryChecksTheLineThroughThePanelAndTheScreenStaysWhileItIsOff() {
        CuentaDePrueba.activada { addProperty("estado", "revoked") }
        CuentaDePrueba.tunelArriba()
        val comprobador = GrafoDeActivacion.comprobador()
        actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup().also {
            it.get().setContent { CompositionLocalProvider(checkStateSaver provides comprobador) { UnlinkedScreen(onActivarDeNuevo = {}) } }
        }
        compose.waitUntil(5_000) { existe("Reintentar") }
        compose.onNodeWithText("Reintentar").performClick()
        compose.waitUntil(10_000) { existe("Comprobado a las") }
    }
}

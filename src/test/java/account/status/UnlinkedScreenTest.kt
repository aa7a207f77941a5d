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
import com.dorvivik.core.network.panel.CuentaDePrueba
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The unlinked-device screen behind a stored account: Reintentar asks the account checker, which (the tunnel
 * being up, so the door is not asked) takes the line from the panel; a line the panel has turned off keeps
 * the screen, with the time of the check.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class UnlinkedScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var actividad: ActivityController<ComponentActivity>? = null

    @After fun cerrar() {
        actividad?.get()?.findViewById<android.view.ViewGroup>(android.R.id.content)?.removeAllViews()
        actividad?.pause()?.stop()?.destroy()
        CuentaDePrueba.restaurar()
    }

    private fun existe(texto: String) = compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty()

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

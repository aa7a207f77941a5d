package account.status

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorvivik.core.network.update.InstallPermissionGuide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The install-permission guide the updates need: Permitir opens the settings, each return from them
 * counts, the settings route shows from the first return and the "later" hint from the third.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class PermissionGuideScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var ajustes = 0
    private var comprobaciones = 0
    private lateinit var actividad: ActivityController<ComponentActivity>

    private fun mostrar() {
        actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        actividad.get().setContent {
            PermissionGuideScreen(InstallPermissionGuide.Via.PANTALLA_POR_APP, { ajustes++ }, { comprobaciones++ })
        }
        compose.waitUntil(5_000) { existe("Permitir") }
    }

    private fun existe(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()

    /** Permitir, then the user comes back from the system settings without granting. */
    private fun volverDeAjustes() {
        compose.onNodeWithText("Permitir").performClick()
        actividad.pause().resume()
        compose.waitForIdle()
    }

    @Test fun permitirOpensTheSettingsAndTheRouteShowsAfterTheFirstReturn() {
        mostrar()
        compose.onNodeWithText("Permite las actualizaciones automáticas").assertExists()
        assertFalse(existe("DÓNDE ESTÁ EN LOS AJUSTES DE TU DISPOSITIVO"))
        val antes = comprobaciones
        compose.onNodeWithText("Reintentar").performClick()
        assertEquals(antes + 1, comprobaciones)
        volverDeAjustes()
        assertEquals(1, ajustes)
        // The return itself checks the permission again.
        assertTrue(comprobaciones >= antes + 2)
        compose.waitUntil(5_000) { existe("DÓNDE ESTÁ EN LOS AJUSTES DE TU DISPOSITIVO") }
        assertFalse(existe("Si ahora no puedes, la aplicación te lo volverá a pedir más adelante."))
    }

    @Test fun fromTheThirdReturnTheGuideSaysItWillAskLater() {
        mostrar()
        repeat(2) { volverDeAjustes() }
        assertFalse(existe("Si ahora no puedes, la aplicación te lo volverá a pedir más adelante."))
        // A return that did not follow Permitir does not count.
        actividad.pause().resume()
        compose.waitForIdle()
        assertFalse(existe("Si ahora no puedes, la aplicación te lo volverá a pedir más adelante."))
        volverDeAjustes()
        compose.waitUntil(5_000) { existe("Si ahora no puedes, la aplicación te lo volverá a pedir más adelante.") }
    }
}

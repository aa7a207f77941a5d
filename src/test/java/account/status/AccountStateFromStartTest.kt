package account.status

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.MainActivity
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.core.network.panel.CuentaDePrueba
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The account-state screens from the launcher, behind a stored account whose client the panel stand-in's data
 * sets so: expired, revoked, or this device unlinked from the account. (A blocked line is told by the panel's
 * door, which the app asks only when the tunnel's nodes fail; the WireGuard stand-in's never do.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AccountStateFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    private fun hay(texto: String) = ArranqueDePrueba.hay(compose, texto)

    private fun ver(texto: String, segundos: Int = 30) = esperar(compose, segundos) { hay(texto) }

    private fun pulsar(texto: String) {
        ver(texto, 20)
        compose.onAllNodes(hasText(texto) and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun lanzar(estado: String): MainActivity {
        CuentaDePrueba.activada { addProperty("estado", estado) }
        return ArranqueDePrueba.lanzar()
    }

    @Test fun anExpiredAccountShowsTheExpiredServiceWithTheClientAndBackAsksToLeave() {
        val actividad = lanzar("expired")
        ver("Tu servicio ha caducado")
        ver("ID de cliente: cliente-de-prueba")
        compose.runOnUiThread { actividad.onBackPressedDispatcher.onBackPressed() }
        ver("¿Salir de")
    }

    @Test fun aRevokedCodeStopsTheInitialLoadAndItsRetryShowsTheRevokedScreen() {
        lanzar("revoked")
        ver("Hay que activar de nuevo este dispositivo")
        pulsar("Reintentar")
        ver("Tu código ha sido revocado")
    }

    @Test fun aDeviceUnlinkedFromTheAccountIsToldSoWhenItsDevicesAreAsked() {
        lateinit var cliente: com.google.gson.JsonObject
        val actividad = ArranqueDePrueba.hastaElInicio(compose, ajustes = { cliente = this })
        // Another device of the account unlinks this one.
        cliente.getAsJsonArray("aparatos").remove(0)
        compose.runOnUiThread {
            actividad.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
            actividad.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        }
        pulsar("Mi cuenta")
        ver("Este dispositivo ha sido desvinculado")
        pulsar("Reintentar")
        // Its retry asks the panel's door, which no longer knows this device: no answer, and the screen stays.
        ver("No se ha podido comprobar a las")
    }
}

package app.account.ui

import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onNodeWithText
import com.dorvivik.app.ArranqueDePrueba.esperar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Mi cuenta, its devices and pairing, and About, from the launcher: the home's menu opens Mi cuenta. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AccountFromHomeTest : DesdeMiCuenta() {
    @Test fun myAccountShowsTheClientAndItsDevicesAndAboutListsTheLicences() {
        miCuenta()
        // From DISPOSITIVOS down to TAMAÑO DEL TEXTO, OK: the settings open on «Pantalla y buscador», its tab
        // focused. The text size chosen there shows on Mi cuenta once back there.
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { compose.onAllNodes(isFocused() and hasText("Pantalla y buscador")).fetchSemanticsNodes().isNotEmpty() }
        pulsar("Grande")
        esperar(compose, 20) { if (!hay("TAMAÑO DEL TEXTO")) tecla(KeyEvent.KEYCODE_BACK); hay("TAMAÑO DEL TEXTO") }
        esperar(compose, 10) { hay("Grande") }
        // Back on Mi cuenta the focus is on DISPOSITIVOS: down to VERSIÓN INSTALADA, OK; the history focuses the
        // installed version, and down, OK presses «Buscar ahora» (the manifest is refused).
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { hay("HISTORIAL DE VERSIONES") }
        // Its header line, as Mi cuenta's: the section's word beside the brand.
        compose.onNodeWithText("VERSIÓN").assertExists()
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { hay("No se ha podido comprobar. Vuelve a intentarlo.") }
        esperar(compose, 20) { if (!hay("Acerca de")) tecla(KeyEvent.KEYCODE_BACK); hay("Acerca de") }
        pulsar("Acerca de")
        esperar(compose, 10) { hay("LICENCIAS DE CÓDIGO ABIERTO") }
    }

    @Test fun signingOutByKeysAsksFirstThenGoesBackToActivation() {
        miCuenta()
        // Down from DISPOSITIVOS (once a question is closed, from the VPN card) past the APLICACIÓN cards to
        // «Cerrar sesión», under them; OK asks «¿Cerrar la sesión?».
        val pregunta = "¿Cerrar la sesión?"
        val preguntar = {
            esperar(compose, 20) {
                compose.onAllNodes(isFocused() and hasText("Cerrar sesión")).fetchSemanticsNodes().isNotEmpty()
                    .also { if (!it) tecla(KeyEvent.KEYCODE_DPAD_DOWN) }
            }
            tecla(KeyEvent.KEYCODE_DPAD_CENTER)
            esperar(compose, 20) { hay(pregunta) }
        }
        // Back, and OK on «Cancelar» (the question's focus), keep the session.
        preguntar()
        tecla(KeyEvent.KEYCODE_BACK)
        esperar(compose, 20) { !hay(pregunta) && hay("cliente-de-prueba") }
        preguntar()
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { !hay(pregunta) && hay("cliente-de-prueba") }
        // Right to its «Cerrar sesión», OK: the session ends and the activation screen shows.
        preguntar()
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 60) { hay("Activar") }
    }
}

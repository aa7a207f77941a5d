package app.account.ui

import android.view.KeyEvent
import androidx.compose.ui.test.onAllNodesWithText
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Mi cuenta's devices and pairing from the launcher (a class of its own: one launch a JVM). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class DevicesFromHomeTest : DesdeMiCuenta() {
    @Test fun devicesRevokesTheOtherDeviceAndPairingShowsACode() {
        miCuenta()
        // A panel that is down: the list's load error, then Reintentar once it is back.
        CuentaDePrueba.panel.caido = true
        // Mi cuenta puts the focus on its DISPOSITIVOS card: OK opens it.
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30) { hay("No se ha podido cargar la lista") }
        CuentaDePrueba.panel.caido = false
        pulsar("Reintentar")
        esperar(compose, 20) { hay("Dispositivo secundario") }
        pulsar("Desvincular")
        esperar(compose, 10) { hay("DESVINCULAR DISPOSITIVO") }
        pulsar("Desvincular")
        esperar(compose, 20) { hay("Dispositivo desvinculado. Ya puedes vincular otro.") && !hay("Dispositivo secundario") }
        assertEquals(1, cliente.getAsJsonArray("aparatos").size())
        pulsar("Vincular dispositivo")
        esperar(compose, 20) { hay("Código de vinculación") }
        assertEquals(1, compose.onAllNodesWithText("-").fetchSemanticsNodes().size)
        // Back and in again: the code still live shows again, and no other is made.
        pulsar("Aceptar")
        pulsar("Vincular dispositivo")
        esperar(compose, 20) { hay("Código de vinculación") }
        assertEquals(1, CuentaDePrueba.panel.requests.count { it.startsWith("POST") && it.endsWith("/pairing-codes") })
        // A device linked meanwhile shows once the list is back on screen: by «Aceptar», or by itself where the
        // code screen's check on entering ran after the link and saw the code used (then «Aceptar» can leave
        // between the look and the press).
        cliente.getAsJsonArray("aparatos").add(Gson().toJsonTree(mapOf("peerId" to 9, "publicKey" to "nuevo", "isPrimary" to false)))
        esperar(compose, 20) { if (hay("Aceptar")) runCatching { pulsar("Aceptar") }; hay("Dispositivo secundario") }
    }
}

package app.account.ui

import androidx.compose.ui.test.onAllNodesWithText
import com.dorvivik.app.ArranqueDePrueba.esperar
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
        pulsar("DISPOSITIVOS")
        esperar(compose, 20) { hay("Dispositivo secundario") }
        pulsar("Desvincular")
        esperar(compose, 10) { hay("DESVINCULAR DISPOSITIVO") }
        pulsar("Desvincular")
        esperar(compose, 20) { !hay("Dispositivo secundario") }
        assertEquals(1, cliente.getAsJsonArray("aparatos").size())
        pulsar("Vincular dispositivo")
        esperar(compose, 20) { hay("Código de vinculación") }
        assertEquals(1, compose.onAllNodesWithText("-").fetchSemanticsNodes().size)
    }
}

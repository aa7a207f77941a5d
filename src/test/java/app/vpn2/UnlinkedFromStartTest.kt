package app.vpn2

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.app.MainActivity
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vpn.VpnState

/** The stop when unlinked, from the launcher: the app's own mark takes the tunnel down and shows the unlinked screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class UnlinkedFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    private fun hay(texto: String) = ArranqueDePrueba.hay(compose, texto)

    /** The graph's VPN repository, the one the app connects through. */
    private fun vpn(actividad: MainActivity) =
        ((actividad.application as HiltApplication).generatedComponent() as HiltAppComponent).vpnRepository.get() as TunnelController

    @Test fun aDeviceUnlinkedOnThePanelStopsTheTunnel() {
        val actividad = ArranqueDePrueba.hastaElInicio(compose)
        val tunel = vpn(actividad)
        // The mark the panel's signed gate sets when it answers that this device is no longer linked
        // (the gate of the stand-in has no unlinked devices to answer for).
        DispositivoDesvinculado.anotarDesdeLaPuerta()
        esperar(compose, 30) { hay("Este dispositivo ha sido desvinculado") }
        esperar(compose, 10) { runBlocking { tunel.state.first() } == VpnState.Disconnected }
    }
}

package app.vpn2

import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.ArranqueDePrueba.tecla
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.app.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vpn.VpnState
import java.time.Duration

/** The app's VPN from the launcher, with the WireGuard stand-in as the device's backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class TunnelFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    /** The graph's VPN repository, the one the app connects through. */
    private fun vpn(actividad: MainActivity) =
        ((actividad.application as HiltApplication).generatedComponent() as HiltAppComponent).vpnRepository.get() as TunnelController

    @Test fun theStartConnectsTheTunnelAndLeavingTheAppTakesItDown() {
        val tunel = vpn(ArranqueDePrueba.hastaElInicio(compose))
        esperar(compose) { runBlocking { tunel.state.first() } == VpnState.Connected }
        tecla(compose, KeyEvent.KEYCODE_BACK)
        pulsar(compose, "Salir")
        // The home's exit finishes the activity; the system stops it, and two minutes in the
        // background the app's exit takes the tunnel down.
        val controlador = ArranqueDePrueba.actividad!!
        controlador.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        esperar(compose) { runBlocking { tunel.state.first() } == VpnState.Disconnected }
        controlador.destroy()
    }
}

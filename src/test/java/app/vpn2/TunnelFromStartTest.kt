package app.vpn2

import android.view.KeyEvent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.app.MainActivity
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import org.robolectric.annotation.Config
import vpn.VpnState

/** The app's VPN from the launcher, with the WireGuard stand-in as the device's backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class TunnelFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    private fun hay(texto: String) = ArranqueDePrueba.hay(compose, texto)

    private fun pulsar(texto: String) {
        esperar(compose, 20) { hay(texto) }
        compose.onNode(hasText(texto) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    private fun tecla(actividad: MainActivity, codigo: Int) = compose.runOnUiThread {
        actividad.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, codigo))
        actividad.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, codigo))
    }

    /** The graph's VPN repository, the one the app connects through. */
    private fun vpn(actividad: MainActivity) =
        ((actividad.application as HiltApplication).generatedComponent() as HiltAppComponent).vpnRepository.get() as TunnelController

    @Test fun theStartConnectsTheTunnelAndLeavingTheAppTakesItDown() {
        // Launched here, as ArranqueDePrueba.hastaElInicio does, to stop the activity as the system does.
        CuentaDePrueba.activada()
        val controlador = Robolectric.buildActivity(MainActivity::class.java).setup()
        val actividad = controlador.get()
        esperar(compose) { hay(ArranqueDePrueba.TEXTO_DEL_INICIO) && hay("Empezar") }
        pulsar("Empezar")
        val tunel = vpn(actividad)
        assertEquals(VpnState.Connected, runBlocking { tunel.state.first() })
        tecla(actividad, KeyEvent.KEYCODE_BACK)
        pulsar("Salir")
        // The home's exit finishes the activity; the system stops it, and two minutes in the
        // background the app's exit takes the tunnel down.
        controlador.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        esperar(compose, 30) { runBlocking { tunel.state.first() } == VpnState.Disconnected }
        controlador.destroy()
    }
}

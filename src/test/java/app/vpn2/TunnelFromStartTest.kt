package app.vpn2

import android.os.Looper
import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.app.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import vpn.VpnState
import java.time.Duration

/** The app's VPN from the launcher, with the WireGuard stand-in as the device's backend. */
class TunnelFromStartTest : DesdeElInicio() {
    /** The graph's VPN repository, the one the app connects through. */
    private fun vpn(actividad: MainActivity) =
        ((actividad.application as HiltApplication).generatedComponent() as HiltAppComponent).vpnRepository.get() as TunnelController

    @Test fun theStartConnectsTheTunnelAndLeavingTheAppTakesItDown() {
        val tunel = vpn(ArranqueDePrueba.hastaElInicio(compose))
        esperar(compose) { runBlocking { tunel.state.first() } == VpnState.Connected }
        tecla(KeyEvent.KEYCODE_BACK)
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

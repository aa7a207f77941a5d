package app.vpn2

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.app.MainActivity
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import vpn.VpnState

/**
 * The stop when unlinked, from the launcher: the panel no longer knows the device key that the app sends from its
 * secure store with the session token, and the app takes the tunnel down and shows the unlinked screen.
 */
class UnlinkedFromStartTest : DesdeElInicio() {
    /** The graph's VPN repository, the one the app connects through. */
    private fun vpn(actividad: MainActivity) =
        ((actividad.application as HiltApplication).generatedComponent() as HiltAppComponent).vpnRepository.get() as TunnelController

    @Test fun aDeviceUnlinkedOnThePanelStopsTheTunnel() {
        lateinit var cliente: JsonObject
        val tunel = vpn(ArranqueDePrueba.hastaElInicio(compose, ajustes = { cliente = this }))
        esperar(compose) { runBlocking { tunel.state.first() } == VpnState.Connected }
        // Mi cuenta asks the panel for the account's devices, which knows this one by the key the app sends.
        tecla(KeyEvent.KEYCODE_MENU)
        pulsar(compose, "Mi cuenta")
        esperar(compose, 30) { hay(compose, "Este dispositivo es el principal") }
        // Another device of the account unlinks this one; Mi cuenta opened again asks anew.
        cliente.getAsJsonArray("aparatos").remove(0)
        tecla(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU)
        pulsar(compose, "Mi cuenta")
        esperar(compose, 30) { hay(compose, "Este dispositivo ha sido desvinculado") }
        esperar(compose, 30) { runBlocking { tunel.state.first() } == VpnState.Disconnected }
    }
}

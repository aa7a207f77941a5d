package account.status

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import recovery.autoReconnectEnabled
import vpn.VpnRepository

/**
 * The encrypted connection's overlay over the home, from the launcher, as the tunnel's peers stop answering (the
 * WireGuard stand-in's control): the cut and its calm message, no internet, the overlay gone by itself once the
 * peers answer again; then the VPN permission withdrawn: its «Reintentar» asks Android for it and, granted, reconnects;
 * last the connection flow's «Activar de nuevo», which wipes the account and opens the app again.
 */
class VpnOverlayFromStartTest : DesdeElInicio() {
    @After fun cerrar() {
        System.clearProperty("wireguard.peers.mute")
        autoReconnectEnabled.value = true
    }

    private fun mudos(si: Boolean) = System.setProperty("wireguard.peers.mute", si.toString())

    /** The device's network, with or without internet. */
    private fun internet(si: Boolean) {
        val red = CuentaDePrueba.context.getSystemService(ConnectivityManager::class.java)!!
        val capacidades = ShadowNetworkCapabilities.newInstance()
        if (si) shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(red).setNetworkCapabilities(red.activeNetwork, capacidades)
    }

    /** The overlay's buttons are on screen. */
    private fun superpuesto() = hay(compose, "Reiniciar la app")

    @Test fun theVpnScreenConnectsByItselfAsItOpens() {
        ArranqueDePrueba.hastaElInicio(compose)
        // With the screen's own retries off, the tunnel set down: the screen that opens brings it up by itself.
        autoReconnectEnabled.value = false
        val grafo = (CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent
        runBlocking { (grafo.vpnRepository.get() as VpnRepository).disconnect() }
        esperar(compose, 20) { superpuesto() }
        esperar(compose, 30, pausaMs = 1000) { !superpuesto() }
    }

    @Test fun theOverlayFollowsTheTunnelAndItsButtonsReconnect() {
        val actividad = ArranqueDePrueba.hastaElInicio(compose)
        assertFalse(superpuesto())
        mudos(true)
        esperar(compose, 90, pausaMs = 1000) { hay(compose, "Reconectando…") }
        veo("La conexión cifrada se ha cortado y se está recuperando sola.")
        internet(false)
        veo("Sin conexión a internet")
        // The overlay's permanent log line follows each change of its cause and the device's internet.
        assertTrue(ShadowLog.getLogsForTag("ETV_VPN_OVERLAY").any { it.msg.startsWith("causa=SIN_INTERNET ") && "internet=false lastError=" in it.msg })
        internet(true)
        // Back online the overlay goes on with the cut, no longer calm after its first 20 s; the peers answer
        // again, and its own reconnection takes it away.
        esperar(compose, 40) { hay(compose, "La conexión cifrada está tardando") }
        mudos(false)
        esperar(compose, 90, pausaMs = 1000) { !superpuesto() }
        assertTrue(hay(compose, ArranqueDePrueba.TEXTO_DEL_INICIO))

        // Android's VPN permission withdrawn: the next reconnection finds it missing, and the overlay's buttons
        // ask Android for it.
        ShadowVpnService.setPrepareResult(Intent(VpnService.SERVICE_INTERFACE))
        mudos(true)
        esperar(compose, 90, pausaMs = 1000) { hay(compose, "Falta el permiso de la conexión cifrada") }
        assertTrue(hay(compose, "Dar permiso"))
        pulsar(compose, "Reintentar")
        veo("Reintentando ahora…")
        val pedido = shadowOf(actividad).nextStartedActivityForResult
        assertEquals(VpnService.SERVICE_INTERFACE, pedido.intent.action)
        // The user allows it: Android answers OK and the overlay reconnects.
        ShadowVpnService.setPrepareResult(null)
        mudos(false)
        compose.runOnUiThread { shadowOf(actividad).receiveResult(pedido.intent, Activity.RESULT_OK, null) }
        esperar(compose, 90, pausaMs = 1000) { !superpuesto() }

        // The connection flow's «Activar de nuevo» (its DefaultVpnState, the activity's conexionActual): the
        // account is wiped and the app opens again on a cleared task (with no account: the activation keypad).
        compose.runOnUiThread { actividad.conexionActual() }
        esperar(compose, 60, pausaMs = 1000) {
            shadowOf(actividad).nextStartedActivity?.let { it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 } == true
        }
        runBlocking { assertNull(CuentaDePrueba.store.getString("active_code")) }
    }
}

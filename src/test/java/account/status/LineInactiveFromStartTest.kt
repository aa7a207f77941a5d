package account.status

import app.devicekey.KeyAttestation
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.vpnpool.VpnPoolRepository
import app.vpn2.TunnelController
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Test
import stubs.LlaveroDelAparato
import vpn.VpnState

/**
 * A line blocked on the panel, from the launcher: at the home the tunnel's peers stop answering (the WireGuard
 * stand-in's control), the app asks the panel's door, and the door says the line is blocked.
 */
class LineInactiveFromStartTest : DesdeElInicio() {
    @Before fun antes() {
        LlaveroDelAparato.instalar()
        // The device's identity key, which activation's presentation to the panel made.
        KeyAttestation.generateIdentityKey(null)
    }

    @After fun cerrar() {
        System.clearProperty("wireguard.peers.mute")
        LlaveroDelAparato.quitar()
    }

    @Test fun whenTheTunnelsPeersStopAnsweringTheDoorTellsTheLineIsBlocked() {
        val actividad = ArranqueDePrueba.hastaElInicio(compose, ajustes = { addProperty("estado", "blocked") })
        val grafo = (actividad.application as HiltApplication).generatedComponent() as HiltAppComponent
        val nodos = grafo.vpnPoolRepository.get() as VpnPoolRepository
        // The pool's list comes through the tunnel once it is up: the peers stop answering after that.
        esperar(compose) { runBlocking { nodos.cachedList() }.size == 2 }
        System.setProperty("wireguard.peers.mute", "true")
        // The app finds no handshake, goes on to the pool's next node, then asks the door with the tunnel down.
        esperar(compose, 240) { runBlocking { nodos.currentTarget() }?.endpoint == "127.0.0.1:51821" }
        esperar(compose, 240) { hay(compose, "Tu línea no está activa") }
        // The peers answer again: «Reintentar» asks the panel for the line through the tunnel.
        System.setProperty("wireguard.peers.mute", "false")
        esperar(compose, 120, pausaMs = 1000) { runBlocking { (grafo.vpnRepository.get() as TunnelController).state.first() } == VpnState.Connected }
        val lineas = { CuentaDePrueba.panel.requests.count { it.startsWith("GET /clients/me/linea") } }
        val antes = lineas()
        pulsar(compose, "Reintentar")
        esperar(compose, 30) { lineas() > antes }
    }
}

package account.status

import app.devicekey.KeyAttestation
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import org.junit.After
import org.junit.Before
import org.junit.Test
import stubs.LlaveroDelAparato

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
        ArranqueDePrueba.hastaElInicio(compose, ajustes = { addProperty("estado", "blocked") })
        System.setProperty("wireguard.peers.mute", "true")
        // The app finds no handshake, goes through its nodes, then asks the door with the tunnel down.
        esperar(compose, 240) { hay(compose, "Tu línea no está activa") }
    }
}

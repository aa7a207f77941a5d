package membership.renewal

import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.renovacion.KEY_COLA
import com.dorvivik.core.network.panel.renovacion.renovacionStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import tunnel.TunnelMonitor

/** The renewal's offline queue from the launcher: a renewal asked with the tunnel down waits, and leaves when it comes back. */
class RenewalQueueFromStartTest : DesdeElInicio() {
    private fun enLaCola() = "renovacion" in runBlocking { CuentaDePrueba.context.renovacionStore.data.first()[KEY_COLA].orEmpty() }

    @Test fun aRenewalAskedWithTheTunnelDownIsQueuedAndSentWhenTheTunnelComesBack() {
        val cliente = hastaElAvisoDeRenovacion(compose, 15)
        // The app's tunnel goes away, and a fresh read (as the network gate's) finds it down.
        TunnelMonitor.tunnelProvider = null
        TunnelMonitor.checkTunnelNow()
        pulsar(compose, "Quiero renovar")
        esperar(compose, 20, pausaMs = 1000) { enLaCola() }
        assertFalse("POST /clients/me/renovacion" in CuentaDePrueba.panel.requests)
        CuentaDePrueba.tunelArriba()
        esperar(compose, 30, pausaMs = 1000) { cliente.has("renovacion") && !enLaCola() }
    }
}

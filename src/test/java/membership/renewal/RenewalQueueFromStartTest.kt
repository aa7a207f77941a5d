package membership.renewal

import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.google.gson.JsonObject
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertFalse
import org.junit.Test

/** The renewal's offline queue from the launcher: a renewal that the panel answers with a 503 is sent again when the tunnel comes back. */
class RenewalQueueFromStartTest : DesdeElInicio() {
    @Test fun aRenewalThePanelFailsIsQueuedAndSentWhenTheTunnelComesBack() {
        lateinit var cliente: JsonObject
        ArranqueDePrueba.hastaElInicio(compose, ajustes = {
            cliente = this
            add("expiry", JsonObject().apply {
                addProperty("mode", "date")
                addProperty("at", Instant.now().plus(15, ChronoUnit.DAYS).toString())
            })
        })
        CuentaDePrueba.panel.renovacionFalla = true
        esperar(compose, 30) { hay(compose, "Quedan 15 días") }
        pulsar(compose, "Quiero renovar")
        esperar(compose, 20) { "POST /clients/me/renovacion" in CuentaDePrueba.panel.requests }
        Thread.sleep(2000) // the app reads the 503 and queues the renewal
        assertFalse(cliente.has("renovacion"))
        CuentaDePrueba.panel.renovacionFalla = false
        CuentaDePrueba.tunelArriba(false)
        CuentaDePrueba.tunelArriba(true)
        esperar(compose, 30) { cliente.has("renovacion") }
    }
}

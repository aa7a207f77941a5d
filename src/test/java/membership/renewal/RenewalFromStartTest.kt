/*
 * Starts the app for an account the panel says expires in 15 days, refuses renewal to reach the
 * prompt to type BAJA, then backs out and asks to renew. It waits until the panel's client record
 * holds a renewal in state "pedida" and the sent note closes.
 */
package membership.renewal

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import org.junit.Assert.assertEquals
import org.junit.Test

/** The renewal reminder from the launcher: the home of an account that the panel says expires in 15 days. */
class RenewalFromStartTest : DesdeElInicio() {
    @Test fun theFifteenDayReminderAsksToConfirmBajaAndSendsTheRenewalToThePanel() {
        val cliente = hastaElAvisoDeRenovacion(compose, 15)
        pulsar(compose, "No voy a renovar")
        esperar(compose, 10) { hay(compose, "escribe BAJA") }
        // Back leaves the BAJA prompt and returns to the reminder, where «Quiero renovar» is still
        // on screen to press.
        tecla(KeyEvent.KEYCODE_BACK)
        pulsar(compose, "Quiero renovar")
        esperar(compose, 20) { cliente.has("renovacion") && hay(compose, "Solicitud de renovación enviada") }
        assertEquals("pedida", cliente.getAsJsonObject("renovacion")["estado"].asString)
        pulsar(compose, "Volver al inicio")
        esperar(compose, 5) { !hay(compose, "Solicitud de renovación enviada") }
    }
}

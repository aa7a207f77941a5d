package membership.renewal

import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * The 30-day renewal reminder from the launcher: the home of an account that the panel says expires in 20 days
 * shows it once, with «Entendido» and «Quiero renovar» only; «Entendido» closes it and stores that it was seen.
 */
class ThirtyDayRenewalFromStartTest : DesdeElInicio() {
    @Test fun theThirtyDayReminderIsAcknowledgedWithEntendido() {
        hastaElAvisoDeRenovacion(compose, 20)
        assertFalse(hay(compose, "No voy a renovar"))
        veo("Quiero renovar")
        pulsar(compose, "Entendido")
        val renovacion = ((CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent)
            .renovacionRepository.get() as RenovacionRepository
        esperar(compose, 10) { !hay(compose, "Quedan 20 días") && renovacion.estado.value.memoria.thirtyDayNoticeSeen }
    }
}

package membership.renewal

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.ArranqueDePrueba.tecla
import com.google.gson.JsonObject
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The renewal reminder from the launcher: the home of an account that the panel says expires in 15 days. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class RenewalFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    @Test fun theFifteenDayReminderAsksToConfirmBajaAndSendsTheRenewalToThePanel() {
        lateinit var cliente: JsonObject
        ArranqueDePrueba.hastaElInicio(compose, ajustes = {
            cliente = this
            add("expiry", JsonObject().apply {
                addProperty("mode", "date")
                addProperty("at", Instant.now().plus(15, ChronoUnit.DAYS).toString())
            })
        })
        esperar(compose, 30) { hay(compose, "Quedan 15 días") }
        pulsar(compose, "No voy a renovar")
        esperar(compose, 10) { hay(compose, "escribe BAJA") }
        tecla(compose, KeyEvent.KEYCODE_BACK)
        pulsar(compose, "Quiero renovar")
        esperar(compose, 20) { cliente.has("renovacion") && hay(compose, "Solicitud de renovación enviada") }
        assertEquals("pedida", cliente.getAsJsonObject("renovacion")["estado"].asString)
        pulsar(compose, "Volver al inicio")
        esperar(compose, 5) { !hay(compose, "Solicitud de renovación enviada") }
    }
}

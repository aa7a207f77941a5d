package membership.renewal

import androidx.compose.ui.test.junit4.ComposeTestRule
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.google.gson.JsonObject
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * Starts the app behind activation with an account that the panel says expires in [dias] days, waits for the
 * home's renewal reminder («Quedan [dias] días») and gives the panel stand-in's client.
 */
internal fun hastaElAvisoDeRenovacion(compose: ComposeTestRule, dias: Long): JsonObject {
    lateinit var cliente: JsonObject
    ArranqueDePrueba.hastaElInicio(compose, ajustes = {
        cliente = this
        add("expiry", JsonObject().apply {
            addProperty("mode", "date")
            addProperty("at", Instant.now().plus(dias, ChronoUnit.DAYS).toString())
        })
    })
    esperar(compose, 30) { hay(compose, "Quedan $dias días") }
    return cliente
}

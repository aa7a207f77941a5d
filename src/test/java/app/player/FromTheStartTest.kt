package app.player

import android.view.KeyEvent
import androidx.datastore.preferences.core.longPreferencesKey
import app.flow.watchTimeDataStore
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.google.gson.JsonParser
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Live TV from the launcher, behind the notice of a maintenance, with the stand-ins of stubs/. */
class FromTheStartTest : DesdeElInicio() {
    private fun pide(canal: Int) = CuentaDePrueba.linea.requests.any { it.startsWith("GET /live/") && it.endsWith("/$canal.ts") }

    @Test fun liveTvFromTheHome() {
        // The panel announces a maintenance of live TV.
        val ahora = Instant.now()
        CuentaDePrueba.panel.ponerMantenimientos(JsonParser.parseString(
            """[{"id":"m2","alcance":"directo","inicio":"${ahora.minusSeconds(60)}","fin":"${ahora.plusSeconds(3_600)}","mensaje":"Obras","bloqueaAvisos":false}]""",
        ).asJsonArray)
        ArranqueDePrueba.hastaElInicio(compose)
        veo("OK LEER") // the home's notices (the maintenance among them) are in place
        // The home's first focus is on its live row: ↑ to the quick accesses. "TV en directo", the first of them: the
        // maintenance's notice, then «Continuar» opens live TV on the line's first channel.
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Mantenimiento en curso")
        ArranqueDePrueba.pulsar(compose, "Continuar")
        esperar(compose, 20) { hay(compose, "Canal Parlamento") && pide(101) }
        // CH+ zaps to the next channel of the category.
        tecla(KeyEvent.KEYCODE_CHANNEL_UP)
        esperar(compose, 10) { pide(102) }
        // OK shows the focused channel full screen, with what is on now and next.
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 5) { hay(compose, "DESPUÉS") && !hay(compose, "CATEGORÍAS") }
        // Back hides the channel's banner, then goes back to the list, then asks before leaving for the home.
        tecla(KeyEvent.KEYCODE_BACK)
        tecla(KeyEvent.KEYCODE_BACK)
        esperar(compose, 5) { hay(compose, "CATEGORÍAS") }
        // ← to the categories, ↓ to the next one: its channels.
        tecla(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN)
        esperar(compose, 10, pausaMs = 1000) { hay(compose, "Motor TV") }
        // CH+ leaves the channel on screen for the next one; Back asks before leaving for the home.
        tecla(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_BACK)
        esperar(compose, 5) { hay(compose, "¿Volver al inicio?") }
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 10) { hay(compose, ArranqueDePrueba.TEXTO_DEL_INICIO) }
        // The time the channel left was watched is kept for it (the home's most watched channels).
        val visto = longPreferencesKey("watch_time_101")
        esperar(compose, 10) { runBlocking { CuentaDePrueba.context.watchTimeDataStore.data.first()[visto] ?: 0L } > 0L }
    }
}

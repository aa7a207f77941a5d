package app.livetv

import android.view.KeyEvent
import app.telemetry.Telemetry
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/**
 * The guide from the launcher: a channel of the home's live row opens live TV on it (EpgDest), Menu shows its guide,
 * the position watch asks again for a stream that ends, and the guide is read again every 15 minutes.
 */
class GuideFromTheStartTest : DesdeElInicio() {
    private fun pide(canal: Int) = CuentaDePrueba.linea.requests.any { it.startsWith("GET /live/") && it.endsWith("/$canal.ts") }

    @Test fun menuOnAChannelOpenedFromTheHomeShowsItsGuide() {
        ArranqueDePrueba.hastaElInicio(compose)
        // Right along the home's live row (its first focus) to its second channel, OK: live TV on that channel, with what
        // is on now and next.
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT)
        esperar(compose, 5) { hay(compose, "2 / 2") }
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { pide(102) && hay(compose, "Canal Parlamento") && hay(compose, "DESPUÉS") }
        // Menu: the guide, on that channel's programme now, with the other channels' rows.
        tecla(KeyEvent.KEYCODE_MENU)
        esperar(compose, 30) { hay(compose, "GUÍA") && hay(compose, "CANAL PARLAMENTO  ·") && hay(compose, "AHORA") && hay(compose, "Noticias 24") }
        // Menu again leaves the guide for where it was opened.
        tecla(KeyEvent.KEYCODE_MENU)
        esperar(compose, 10) { !hay(compose, "AHORA") && !hay(compose, "CANAL PARLAMENTO  ·") }
        // The line's short stream ends: the position watch asks the line for the channel again.
        esperar(compose, 30, pausaMs = 1000) { CuentaDePrueba.linea.requests.count { it.startsWith("GET /live/") && it.endsWith("/102.ts") } >= 2 }
        assertTrue(ShadowLog.getLogsForTag("Watchdog").any { it.msg.contains("ENDED") })
        // Fifteen minutes on, the guide of the channels is read again.
        val eventos = Telemetry.sink!!.recent
        esperar(compose, 900, pausaMs = 0) { synchronized(eventos) { eventos.any { it.fields["name"] == "directo:guia:reloj" } } }
    }
}

package app.livetv

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import stubs.LineServer

/** A channel full screen whose line's server stops answering: live TV says so while it reconnects, and OK retries now. */
class ReconnectionFromStartTest : DesdeElInicio() {
    @Test fun aLineThatStopsAnsweringShowsTheContentServiceNotice() {
        val linea = LineServer().start()
        try {
            ArranqueDePrueba.hastaElInicio(compose, ajustes = { this["upstream"].asJsonObject.addProperty("port", linea.port) })
            ArranqueDePrueba.hastaLosAccesos(compose)
            tecla(KeyEvent.KEYCODE_DPAD_CENTER)
            esperar(compose, 20) { hay(compose, "Canal Parlamento") }
            // OK full screen, Back hides the banner; once the short stream has ended and been served again, the line
            // goes: the stream ends again, is asked for again, and the line's server doesn't answer the probe.
            tecla(KeyEvent.KEYCODE_DPAD_CENTER)
            esperar(compose, 5) { hay(compose, "DESPUÉS") && !hay(compose, "CATEGORÍAS") }
            tecla(KeyEvent.KEYCODE_BACK)
            esperar(compose, 30) { ShadowLog.getLogsForTag("Watchdog").any { "ENDED" in it.msg } }
            val servidos = linea.requests.size
            esperar(compose, 10) { linea.requests.drop(servidos).any { "/live/" in it } }
            val puerto = linea.port
            linea.stop()
            esperar(compose, 60, pausaMs = 200) {
                hay(compose, "El servicio de contenidos no responde · Reintentando") &&
                    hay(compose, "Pulsa OK para reintentar ahora · ▲ ▼ para cambiar de canal")
            }
            // The line is back and OK asks for the channel at once: the notice goes.
            linea.start(puerto)
            tecla(KeyEvent.KEYCODE_DPAD_CENTER)
            assertFalse(hay(compose, "El servicio de contenidos no responde"))
        } finally {
            linea.stop()
        }
    }
}

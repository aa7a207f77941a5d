package app.livetv

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import stubs.LineServer

/**
 * Live TV's catalogue error from the launcher and the list that loads itself when the line is back, then the buffer and image watches on a line that stalls (a class of its
 * own: after its line's outage a next start in the same process didn't sync the live categories).
 */
class CatalogueErrorFromStartTest : DesdeElInicio() {
    private val grafo get() = (CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent

    @Test fun aLineThatDoesNotAnswerShowsTheCatalogueErrorAndRetryListsTheChannels() {
        val linea = LineServer().start()
        try {
            ArranqueDePrueba.hastaElInicio(compose, ajustes = { this["upstream"].asJsonObject.addProperty("port", linea.port) })
            // No channel stored and the line gone: live TV has nothing to list.
            val cache = grafo.catalogCacheDao.get() as CatalogCacheDao
            esperar(compose, 60, pausaMs = 1000) { runBlocking { cache.getLiveCategoryCount() } >= 3 }
            runBlocking { cache.run { clearAllLiveStreams(); clearAllLiveCategories() } }
            val puerto = linea.port
            linea.stop()
            ArranqueDePrueba.hastaLosAccesos(compose)
            tecla(KeyEvent.KEYCODE_DPAD_CENTER)
            esperar(compose, 30, pausaMs = 1000) { hay(compose, "No se ha podido cargar la lista de canales") && hay(compose, "VOLVER") }
            // The line is back: with no key, the list's watch loads it again by itself and lists its channels.
            linea.start(puerto)
            esperar(compose, 30, pausaMs = 1000) { hay(compose, "Canal Parlamento") }
            assertTrue(ShadowLog.getLogsForTag("LiveTvVM").any { it.msg == "Los canales vuelven: la lista se carga sola" })
            // The line stalls its streams: CH+'s channel buffers with no byte, the buffer watch asks for it again
            // after 10 s, and with still no picture the image watch builds the player again.
            linea.esperaMs = 40_000
            tecla(KeyEvent.KEYCODE_CHANNEL_UP)
            esperar(compose, 15, pausaMs = 100) { ShadowLog.getLogsForTag("Watchdog").any { it.msg.startsWith("Buffering watchdog triggered") } }
            esperar(compose, 20, pausaMs = 100) { ShadowLog.getLogsForTag("ETV_LIVE").any { it.msg.startsWith("Imagen quieta sin error") } }
        } finally {
            linea.stop()
        }
    }
}

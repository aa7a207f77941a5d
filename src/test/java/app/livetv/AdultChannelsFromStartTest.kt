package app.livetv

import android.view.KeyEvent
import app.pinlock.PinLockManager
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.LiveCategoryEntity
import com.dorvivik.core.network.cache.LiveStreamEntity
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * Live TV's adult category from the launcher: it opens only with the parental PIN, and its channel, which the line
 * doesn't serve, shows the playback error.
 */
class AdultChannelsFromStartTest : DesdeElInicio() {
    private val grafo get() = (CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent

    @Test fun theAdultCategoryAsksForThePinAndItsChannelShowsThePlaybackError() {
        ArranqueDePrueba.hastaElInicio(compose)
        // A PIN set through the app's lock, and once the start's sync stored the line's categories, an adult one with
        // one channel stored since.
        val cache = grafo.catalogCacheDao.get() as CatalogCacheDao
        esperar(compose, 60, pausaMs = 1000) { runBlocking { cache.getLiveCategoryCount() } >= 3 }
        runBlocking {
            (grafo.pinLockManager.get() as PinLockManager).guardarPin("4321")
            cache.run {
                insertLiveCategories(listOf(LiveCategoryEntity("9", "XXX Adultos")))
                insertLiveStreams(listOf(LiveStreamEntity(901, "Noche roja", null, "9", null)))
            }
        }
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20, pausaMs = 1000) { hay(compose, "CATEGORÍAS") && hay(compose, "Canal Parlamento") }
        // ← to the categories, ↑ onto the adult one (listed first): no channel shows, the PIN is asked for.
        tecla(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP)
        esperar(compose, 10) { hay(compose, "Para abrir la categoría de adultos") }
        assertFalse(hay(compose, "Noche roja"))
        pasan(1)
        "4321".forEach { pulsar(compose, it.toString()) }
        esperar(compose, 10) { hay(compose, "Noche roja") }
        // →, OK: the line has no such stream; the error offers to retry it or go to another channel.
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30, pausaMs = 1000) { hay(compose, "REINTENTAR") && hay(compose, "OTRO CANAL") }
    }
}

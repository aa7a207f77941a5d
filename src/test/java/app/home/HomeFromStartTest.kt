package app.home

import android.view.KeyEvent
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.cache.WatchHistoryEntity
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The home from the launcher: its sections from the synced catalogue, Menu opens the side menu and Back closes it. */
class HomeFromStartTest : DesdeElInicio() {
    private fun enfocado(texto: String) =
        compose.onAllNodes(isFocused() and (hasText(texto) or hasAnyDescendant(hasText(texto)))).fetchSemanticsNodes().isNotEmpty()

    private val grafo get() = (CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent

    @Test fun theHomeShowsItsSectionsAndMenuOpensTheSideMenu() {
        ArranqueDePrueba.hastaElInicio(compose)
        // The initial load completed the latest films and series through the panel's TMDB before the home (country).
        val cache = grafo.catalogCacheDao.get() as CatalogCacheDao
        runBlocking { assertEquals(listOf("ES", "ES", "ES", "ES"), listOf(1001, 1002, 1003).map { cache.getVod(it)?.tmdbCountry } + cache.getSeries(5001)?.tmdbCountry) }
        // The accesses with their counts, the live channels and the films and series recommended from the synced catalogue.
        veo("3 PELÍCULAS")
        veo("EN DIRECTO · TUS CANALES")
        veo("RECOMENDADO PARA TI · SERIES")
        // The first focus is on the live row (no section saved yet); back from «Cine», on the accesses, the saved one.
        esperar(compose, 10) { enfocado("EN DIRECTO · TUS CANALES") }
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Otros")
        tecla(KeyEvent.KEYCODE_BACK)
        esperar(compose, 10) { enfocado("3 PELÍCULAS") || enfocado(ArranqueDePrueba.TEXTO_DEL_INICIO) }
        tecla(KeyEvent.KEYCODE_MENU)
        veo("CERRAR MENÚ")
        veo("Mi cuenta")
    }

    @Test fun aRecommendedFilmOpensItsDetail() {
        ArranqueDePrueba.hastaElInicio(compose)
        // Down from the live row to «RECOMENDADO PARA TI · CINE» (past «Empezó hace poco» when the guide has it), OK on
        // its first film: the film's detail, «Reproducir» focused.
        esperar(compose, 10) { enfocado("EN DIRECTO · TUS CANALES") }
        esperar(compose, 10) { enfocado("RECOMENDADO PARA TI · CINE").also { if (!it) tecla(KeyEvent.KEYCODE_DPAD_DOWN) } }
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30) { enfocado("Reproducir") }
    }

    @Test fun aFilmSavedForLaterShowsInSeguirViendoBackOnTheHome() {
        ArranqueDePrueba.hastaElInicio(compose)
        // «Cine», down to a film, OK: its detail; right to «Ver después», OK; back twice to the home.
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Otros")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30) { enfocado("Reproducir") }
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT)
        esperar(compose, 10) { enfocado("Ver después") }
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        val lista = grafo.continueListDao.get() as ContinueListDao
        esperar(compose, 20) { runBlocking { lista.getSaved("vod").isNotEmpty() } }
        tecla(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK)
        esperar(compose, 20) { hay(compose, ArranqueDePrueba.TEXTO_DEL_INICIO) }
        // The home, resumed, reads «Seguir viendo» again: the saved film is in it.
        veo("SEGUIR VIENDO")
    }

    @Test fun aTitleThatLeftTheCatalogueIsRemovedFromSeguirViendoWithItsProgress() {
        // A half-watched film that left the line's catalogue, remembered with its title.
        val historial = grafo.watchHistoryDao.get() as WatchHistoryDao
        val memoria = grafo.memoriaDeCopias.get() as MemoriaDeCopias
        runBlocking { historial.upsert(WatchHistoryEntity(9001, "vod", title = "La película retirada", positionMs = 600_000, durationMs = 5_400_000)) }
        memoria.apuntarRetirado(MemoriaDeCopias.Retirado("vod", 9001, "La película retirada", null))
        ArranqueDePrueba.hastaElInicio(compose)
        veo("La película retirada")
        // Down from the accesses to it, OK: the dialog «Ya no está en el catálogo.»; OK on «Quitar de Seguir viendo».
        ArranqueDePrueba.hastaLosAccesos(compose)
        esperar(compose, 10) { enfocado("La película retirada").also { if (!it) tecla(KeyEvent.KEYCODE_DPAD_DOWN) } }
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { enfocado("Quitar de Seguir viendo") }
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { !hay(compose, "La película retirada") }
        // Its progress and its remembered copy go with it.
        runBlocking { assertNull(historial.getVodProgress(9001)) }
        assertNull(memoria.retirado("vod", 9001))
    }
}

package com.dorvivik.feature.catalog

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.RetiradoDelCatalogo
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * A series and a film that the line no longer has, from the launcher: once the app has taken each out, its
 * detail closes by itself (the line answers [] for both).
 */
class WithdrawnFromStartTest : DesdeElInicio() {
    private val grafo get() = (CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent

    @Test fun theDetailOfAWithdrawnSeriesOrFilmCloses() {
        ArranqueDePrueba.hastaElInicio(compose)
        // A documentary series stored since the last sync, which the line has withdrawn meanwhile.
        runBlocking {
            (grafo.catalogCacheDao.get() as CatalogCacheDao).insertSeriesBulk(listOf(SeriesCacheEntity(5002, "Mareas (2019)", null,
                "Documental", "Un documental sobre las mareas.", null, null, "2019-05-01", "7", null, null, "20", null, null,
                seccion = "DOCUMENTALES")))
            // And a documentary film likewise.
            (grafo.catalogCacheDao.get() as CatalogCacheDao).insertVodBulk(listOf(VodCacheEntity(1009, "Glaciares (2018)", null, 3.5,
                "10", "mp4", "Documental", "Un documental sobre los glaciares.", null, null, "2018-02-01", null, null, "7", null, null,
                null, seccion = "DOCUMENTALES")))
        }
        pasan(2)
        // «Series» (its chips; which rows show depends on the focus), then right from «Todo» to «Documentales», OK: its one series.
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 60) { hay(compose, "Todo") && hay(compose, "Documentales") }
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { hay(compose, "Mareas") }
        retiradoSeCierra(true, 5002, "get_series_info", "series_id", "Cargando la serie")
        // Back to the home (its «Cine» tile counts the films), left to its first tile, right to «Cine», OK, «Documentales»,
        // the film: taken out, its detail closes the same way.
        tecla(KeyEvent.KEYCODE_BACK)
        veo("PELÍCULAS")
        tecla(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Ruta de sal")
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Glaciares")
        retiradoSeCierra(false, 1009, "get_vod_info", "vod_id", "Cargando la ficha")
    }

    /**
     * The app's own check asks the line twice and takes the title (a series when [serie]) out of the stored
     * catalogue; OK on it: the detail asks the line ([accion] for [parametro]=[id]), which no longer has it, and
     * closes back to the catalogue, past its [cargando] text, with no load error.
     */
    private fun retiradoSeCierra(serie: Boolean, id: Int, accion: String, parametro: String, cargando: String) {
        runBlocking {
            val retirado = grafo.retiradoDelCatalogo.get() as RetiradoDelCatalogo
            retirado.quitar(serie, id, retirado.preguntar(serie, id, null))
        }
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { CuentaDePrueba.linea.requests.count { it.contains(accion) && it.endsWith("$parametro=$id") } >= 3 }
        esperar(compose, 20) { hay(compose, "Documentales") && !hay(compose, cargando) }
        assertFalse(hay(compose, "No se ha podido cargar la ficha"))
    }
}

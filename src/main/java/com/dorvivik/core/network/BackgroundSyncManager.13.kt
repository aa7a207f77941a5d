package com.dorvivik.core.network

import android.util.Log
import com.dorvivik.core.network.cache.CambiosDelDirecto
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.LiveCategoryEntity
import com.dorvivik.core.network.cache.SeriesCategoryEntity
import com.dorvivik.core.network.cache.VodCategoryEntity
import javax.inject.Inject
import javax.inject.Singleton
import app.telemetry.Telemetry

/**
 * Each of the three category groups is fetched and stored on its own, so one failing never stops
 * the others.
 */
@Singleton
class BackgroundSyncManager @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val dao: CatalogCacheDao,
) {

    @Volatile
    private var cambioQueClasifica: Boolean = false

    @Volatile
    private var categoriasCambiaron: Boolean = false

    private suspend fun syncCategories(): Int {
        // -1 marks a group whose fetch threw; it stays -1 only if the exception came before the
        // size was read, so a failed database write still counts.
        var liveCount = -1
        var vodCount = -1
        var seriesCount = -1

        try {
            val cats = conSesion("categorias.canales") { upstreamRepository.getLiveCategories() }
            liveCount = cats.size
            // The list index becomes serverOrder, so a pure reordering upstream counts as a change
            // and rewrites live categories.
            val nuevas = cats.mapIndexed { index, category ->
                LiveCategoryEntity(categoryId = category.categoryId, name = category.categoryName, serverOrder = index)
            }
            // Si las categorías son idénticas, no se toca la base; si
            // cambiaron, se reescriben.
            val actuales = dao.getAllLiveCategories().map { Triple(it.categoryId, it.name, it.serverOrder) }
            val aGuardar = nuevas.map { Triple(it.categoryId, it.name, it.serverOrder) }
            if (!CambiosDelDirecto.categoriasIguales(actuales, aGuardar)) {
                dao.replaceLiveCategories(nuevas)
                Log.w("BackgroundSync", "Categorías de canales: cambiaron, se escriben")
            }
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Live cats failed: ${e.message}")
            Telemetry.logError("sync.categorias.canales", e.message)
        }

        // Spaces out the upstream calls.
        throttle()

        try {
            val cats = conSesion("categorias.peliculas") { upstreamRepository.getVodCategories() }
            vodCount = cats.size
            val antes = dao.getAllVodCategories().map { it.categoryId }.toSet()
            val porId = cats.map { it.categoryId }.toSet()
            // Both sides must be non-empty, so a first sync or an empty response never asks for a
            // comparison.
            if (antes.isNotEmpty() && porId.isNotEmpty() && antes != porId) pedirComparacion("categorias-peliculas")
            // Además de los ids se comparan los nombres: si algo cambió, se
            // marca el cambio y se reescriben las categorías.
            if (cats.isNotEmpty() &&
                dao.getAllVodCategories().map { it.categoryId to it.name }.toSet() !=
                cats.map { it.categoryId to it.categoryName }.toSet()) {
                // Both flags are only ever set to true here, never cleared.
                cambioQueClasifica = true
                categoriasCambiaron = true
                dao.replaceVodCategories(cats.map { VodCategoryEntity(categoryId = it.categoryId, name = it.categoryName) })
            }
        } catch (e: Exception) {
            Log.e("BackgroundSync", "VOD cats failed: ${e.message}")
            Telemetry.logError("sync.categorias.peliculas", e.message)
        }

        throttle()

        try {
            val cats = conSesion("categorias.series") { upstreamRepository.getSeriesCategories() }
            seriesCount = cats.size
            val antes = dao.getAllSeriesCategories().map { it.categoryId }.toSet()
            val porId = cats.map { it.categoryId }.toSet()
            if (antes.isNotEmpty() && porId.isNotEmpty() && antes != porId) pedirComparacion("categorias-series")
            // Además de los ids se comparan los nombres: si algo cambió, se
            // marca el cambio y se reescriben las categorías.
            if (cats.isNotEmpty() &&
                dao.getAllSeriesCategories().map { it.categoryId to it.name }.toSet() !=
                cats.map { it.categoryId to it.categoryName }.toSet()) {
                cambioQueClasifica = true
                categoriasCambiaron = true
                dao.replaceSeriesCategories(cats.map { SeriesCategoryEntity(categoryId = it.categoryId, name = it.categoryName) })
            }
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Series cats failed: ${e.message}")
            Telemetry.logError("sync.categorias.series", e.message)
        }
        // Diagnóstico: cuántas categorías concede la línea.
        Log.w("BackgroundSync", "Categorías que concede la línea: canales=${cuenta(liveCount)} | películas=${cuenta(vodCount)} | series=${cuenta(seriesCount)}")
        // The total is only given when all three fetches succeeded: 10 + 20 + 5 returns 35, but
        // any -1 returns -1.
        return if (liveCount >= 0 && vodCount >= 0 && seriesCount >= 0) liveCount + vodCount + seriesCount else -1
    }
}

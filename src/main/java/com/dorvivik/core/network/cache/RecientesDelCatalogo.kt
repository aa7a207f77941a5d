package com.dorvivik.core.network.cache

import app.classification.Section
import app.classification.UhdDetector
import app.searchhistory.AdultContentFilter
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Fuente de "lo último del catálogo" — derivada de lo cacheado, sin tocar la red.
 *
 * Filtros: fuera las secciones excluidas del clasificador y las categorías
 * UHD (4K) o de adulto, identificadas por su nombre de categoría.
 */
@Singleton
class RecientesDelCatalogo @Inject constructor(private val dao: CatalogCacheDao) {

    /**
     * SECCIONES_FUERA is computed once, when the companion is first used, and is shared by every
     * query.
     */
    companion object {
        /** Nombres de las secciones del clasificador que se excluyen. */
        val SECCIONES_FUERA: List<String> = Section.excluded.map { it.name }

        // Una lista vacía se sustituye por un centinela que no coincide con ninguna categoría.
        fun conCentinela(ids: List<String>): List<String> = ids.ifEmpty { listOf("__none__") }
    }

    // Las categorías UHD y adultas se identifican por su nombre de categoría con el
    // clasificador, no por lo que el proveedor etiquete.
    private suspend fun categoriasFueraSeries(): List<String> =
        dao.getAllSeriesCategories()
            .filter { UhdDetector.isUhd(it.name) || AdultContentFilter.containsAdultTerm(it.name) }
            .map { it.categoryId }

    /**
     * Same UHD-or-adult test as the series version, applied to the VOD category list.
     */
    private suspend fun categoriasFueraVod(): List<String> =
        dao.getAllVodCategories()
            .filter { UhdDetector.isUhd(it.name) || AdultContentFilter.containsAdultTerm(it.name) }
            .map { it.categoryId }

    /** Series recientes (hasta 100) fuera de las secciones y categorías excluidas. */
    suspend fun series(): List<SeriesCacheEntity> =
        dao.getRecientesSeries(100, SECCIONES_FUERA, conCentinela(categoriasFueraSeries()))

    /** Películas recientes (hasta 100) del año de [ahoraMs] y del anterior. */
    suspend fun peliculas(ahoraMs: Long = System.currentTimeMillis()): List<VodCacheEntity> {
        // The year comes from the device's default time zone, so near New Year it depends on that
        // zone.
        val year = Calendar.getInstance().apply { timeInMillis = ahoraMs }.get(Calendar.YEAR)
        // The year list always holds the current year followed by the previous one.
        return dao.getRecientesVod(
            100,
            listOf(year, year - 1),
            SECCIONES_FUERA,
            conCentinela(categoriasFueraVod()),
        )
    }

    /** Identificadores de las categorías VOD con nombre UHD. */
    suspend fun categoriasUhdVod(): List<String> {
        // Only UHD is tested here; adult categories are kept, unlike in categoriasFueraVod.
        return dao.getAllVodCategories()
            .filter { UhdDetector.isUhd(it.name) }
            .map { it.categoryId }
    }

    /**
     * No sentinel is added, so this returns an empty list when no category matches.
     */
    suspend fun categoriasUhdSeries(): List<String> {
        return dao.getAllSeriesCategories()
            .filter { UhdDetector.isUhd(it.name) }
            .map { it.categoryId }
    }
}

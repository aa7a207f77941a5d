/*
 * Serves random movie and series picks for discovery screens from the catalog cache and keeps
 * adult content out of them. Most queries first build the adult category ids from the DAO's
 * category names with AdultContentFilter, add the caller's extra ids, and pass that exclusion list
 * to a random DAO query. Results are then filtered again on genre text and the "ADULTO" section.
 * Surprise candidates come from RecientesDelCatalogo instead and keep only the "GENEROS" section.
 * Adult category names are logged at most once per instance.
 */
package com.dorvivik.core.network.cache

import android.util.Log
import app.searchhistory.AdultContentFilter
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton

private const val TAG = "ETV_DISCOVERY"
@Singleton
class DiscoveryRepository @Inject constructor(
    private val dao: CatalogCacheDao,
    private val recientes: RecientesDelCatalogo
) {
    /**
     * Flips to true on the first log attempt, so later calls skip the three category reads.
     */
    private val loggedAdultCats = AtomicBoolean(false)

    // Placeholder entry so the exclusion list passed to the query is never empty.
    private fun forQuery(categories: Set<String>): List<String> =
        if (categories.isNotEmpty()) categories.toList() else listOf("__none__")

    private suspend fun logAdultCatsOnce() {
        // compareAndSet lets only one caller through even when several coroutines arrive at once.
        if (!loggedAdultCats.compareAndSet(false, true)) return
        // Any failure while reading or logging is swallowed, so the caller's discovery query still
        // returns.
        runCatching {
            // distinct drops a name that appears in more than one of the movie, series and live
            // category lists.
            val all = (dao.getAllVodCategories().map { it.name } +
                dao.getAllSeriesCategories().map { it.name } +
                dao.getAllLiveCategories().map { it.name }).distinct()
            val adult = all.filter { AdultContentFilter.containsAdultTerm(it) }
            Log.w("ETV_DISCOVERY", "Categorias adultas excluidas de descubrimiento (${adult.size}): $adult")
        }
    }

    /**
     * This is a second pass after the SQL exclusion, and it drops titles whose own genre text or
     * section is adult even if their category was not flagged.
     */
    private fun vodBelt(entities: List<VodCacheEntity>): List<VodCacheEntity> = entities.filter {
        !AdultContentFilter.isAdultText(it.genre) && it.seccion != "ADULTO"
    }

    private fun seriesBelt(entities: List<SeriesCacheEntity>): List<SeriesCacheEntity> = entities.filter {
        !AdultContentFilter.isAdultText(it.genre) && it.seccion != "ADULTO"
    }

    suspend fun vodsByGenre(genre: String, extra: Set<String> = emptySet()): List<VodCacheEntity> {
        // Wraps the genre in % wildcards, so "Drama" becomes "%Drama%" and matches it anywhere in
        // the stored genre.
        val gf = "%$genre%"
        val excluded = adultVodCategoryIds() + extra
        return vodBelt(dao.getVodsByGenreRandom(gf, forQuery(excluded)))
    }

    suspend fun seriesByGenre(genre: String, extra: Set<String> = emptySet()): List<SeriesCacheEntity> {
        val gf = "%$genre%"
        val excluded = adultSeriesCategoryIds() + extra
        return seriesBelt(dao.getSeriesByGenreRandom(gf, forQuery(excluded)))
    }

    suspend fun adultVodCategoryIds(): Set<String> {
        val cats = dao.getAllVodCategories().mapTo(ArrayList<Pair<String, String?>>()) { it.categoryId to it.name }
        // Among the category id methods, only this movie one triggers the one-time log.
        return AdultContentFilter.collectAdultTitles(cats).also { logAdultCatsOnce() }
    }

    suspend fun adultSeriesCategoryIds(): Set<String> {
        val cats = dao.getAllSeriesCategories().mapTo(ArrayList<Pair<String, String?>>()) { it.categoryId to it.name }
        return AdultContentFilter.collectAdultTitles(cats)
    }

    suspend fun adultLiveCategoryIds(): Set<String> {
        val cats = dao.getAllLiveCategories().mapTo(ArrayList<Pair<String, String?>>()) { it.categoryId to it.name }
        return AdultContentFilter.collectAdultTitles(cats)
    }

    /**
     * No adult category ids are fetched here, so adult filtering rests on vodBelt alone, and extra
     * is checked against each title's categoryId.
     */
    suspend fun surpriseVodCandidates(extra: Set<String> = emptySet()): List<VodCacheEntity> {
        logAdultCatsOnce()
        return vodBelt(
            recientes.peliculas().filter {
                it.seccion == "GENEROS" && it.categoryId !in extra
            }
        )
    }

    suspend fun discoveryVodFallback(limit: Int, extra: Set<String> = emptySet()): List<VodCacheEntity> {
        val excluded = adultVodCategoryIds() + extra
        // limit goes to the DAO, so the belt filter can return fewer than limit titles.
        return vodBelt(dao.getRandomVodsExcluding(forQuery(excluded), limit))
    }

    /**
     * Gives a single random pick and returns null when the DAO finds none or the pick is adult. It
     * never retries.
     */
    suspend fun documentaryVod(): VodCacheEntity? =
        dao.getRandomDocumentaryVod(forQuery(adultVodCategoryIds()))?.takeIf {
            !AdultContentFilter.isAdultText(it.genre) && it.seccion != "ADULTO"
        }

    suspend fun programaTvVod(): VodCacheEntity? =
        dao.getRandomProgramaTvVod(forQuery(adultVodCategoryIds()))?.takeIf {
            !AdultContentFilter.isAdultText(it.genre) && it.seccion != "ADULTO"
        }

    suspend fun flashCineCandidates(extra: Set<String> = emptySet()): List<VodCacheEntity> {
        val excluded = adultVodCategoryIds() + extra
        return vodBelt(dao.getRandomShortMovies(forQuery(excluded)))
    }

    /**
     * Mirrors surpriseVodCandidates for series but does not trigger the adult category log.
     */
    suspend fun surpriseSeriesCandidates(extra: Set<String> = emptySet()): List<SeriesCacheEntity> =
        seriesBelt(
            recientes.series().filter {
                it.seccion == "GENEROS" && it.categoryId !in extra
            }
        )

    suspend fun discoverySeriesFallback(limit: Int, extra: Set<String> = emptySet()): List<SeriesCacheEntity> {
        val excluded = adultSeriesCategoryIds() + extra
        return seriesBelt(dao.getRandomSeriesExcluding(forQuery(excluded), limit))
    }

    suspend fun documentarySeries(): SeriesCacheEntity? =
        dao.getRandomDocumentarySeries(forQuery(adultSeriesCategoryIds()))?.takeIf {
            !AdultContentFilter.isAdultText(it.genre) && it.seccion != "ADULTO"
        }

    suspend fun programaTvSerie(): SeriesCacheEntity? =
        dao.getRandomProgramaTvSerie(forQuery(adultSeriesCategoryIds()))?.takeIf {
            !AdultContentFilter.isAdultText(it.genre) && it.seccion != "ADULTO"
        }
}

/*
 * Enriches recently cached movies and series with TMDB metadata during the initial load and
 * reports progress to the view model as it goes. sync runs the movie pass and then the series
 * pass. Each pass loads up to 100 entries from the DAO and handles them one at a time. An entry
 * that already has a TMDB id is fetched directly; otherwise its title is searched first. The found
 * details are then written back through the DAO, and any absent detail is stored as null.
 */
package app.catalog.sync

import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.tmdb.TmdbDetailResponse
import com.dorvivik.feature.splash.InitialLoadViewModel
import java.util.regex.Pattern
import kotlin.coroutines.cancellation.CancellationException
import com.dorvivik.core.network.tmdb.searchMovie2 as searchMovie
import com.dorvivik.core.network.tmdb.searchTv2 as searchTv

/**
 * All DAO, TMDB service and progress calls go through this view model.
 */
internal class CatalogSyncLambda(private val viewModel: InitialLoadViewModel) {

    /**
     * Progress starts at 0.88 for movies and moves to 0.94 for series, so the series pass
     * continues the movie range.
     */
    suspend fun sync() {
        viewModel.update(0.88f, "Preparando novedades en películas...")
        try {
            syncMovies()
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch so the coroutine can still be
            // cancelled; without this the Exception branch would swallow it.
            throw e
        } catch (e: Exception) {
            // Movie sync failures do not stop the series pass.
            e.message.orEmpty()
        }

        viewModel.update(0.94f, "Preparando novedades en series...")
        try {
            syncSeries()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Series sync failures are ignored.
            e.message.orEmpty()
        }
    }

    private suspend fun syncMovies() {
        // Only entries that the DAO reports as lacking TMDB data are processed, at most 100 per
        // run.
        val list = viewModel.dao.getRecentVodsWithoutTmdb(100)
        val total = list.size
        if (total <= 0) {
            return
        }

        var index = 0
        for (vod in list) {
            try {
                syncMovie(vod)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.message.orEmpty()
            } finally {
                // This runs in finally, so the counter and progress advance even when one movie
                // fails.
                index++
                val progress = index.toFloat() / total.toFloat()
                val safeProgress = progress.coerceIn(0f, 1f)
                // The movie range runs from 0.88 to about 0.94; with total 4 and index 2, progress
                // is 0.5, giving 0.88 + 0.03 = 0.91.
                viewModel.update(0.88f + (safeProgress * 0.060000002f), "Preparando novedades en películas... $index/$total")
            }
        }
    }

    private suspend fun syncMovie(vod: VodCacheEntity) {
        val tmdbId = vod.tmdbId
        // A stored id skips the title search and the year and duration hints.
        if (!tmdbId.isNullOrBlank()) {
            val details = viewModel.tmdbService.getMovieDetails(tmdbId)
            saveMovieDetails(vod.vodId, details)
            return
        }
        // Strip a trailing "(yyyy)" year from the title before searching.
        val withoutYear = Pattern.compile("""\s*\(\d{4}\)\s*$""")
            .matcher(vod.name)
            .replaceAll("")
        // For example, "Matrix (1999) " becomes "Matrix".
        val name = withoutYear.trim()
        if (name.isBlank()) {
            // A title made up only of a year leaves no search text, so nothing is written for this
            // entry.
            return
        }
        // The first four characters are used as the year, so "1999-03-31" gives "1999".
        val year = vod.releaseDate?.let { value -> value.take(4) }
        // Integer division drops the remainder, so 5430 seconds gives 90 minutes.
        val durationMin = vod.durationSecs?.let { it / 60 }
        val foundId = viewModel.tmdbService.searchMovie(name, year, durationMin)
        if (foundId != null) {
            viewModel.dao.updateTmdbId(vod.vodId, foundId.toString())
            val details = viewModel.tmdbService.getMovieDetails(foundId.toString())
            saveMovieDetails(vod.vodId, details)
        } else {
            // With no search match, the DAO is called with every TMDB field set to null.
            viewModel.dao.updateTmdbData(vod.vodId, null, null, null, null, null)
        }
    }

    private suspend fun saveMovieDetails(vodId: Int, details: TmdbDetailResponse?) {
        if (details == null) {
            viewModel.dao.updateTmdbData(vodId, null, null, null, null, null)
            return
        }
        val logoUrl = viewModel.tmdbService.logoUrl(details)
        val castLine = viewModel.tmdbService.castLine(details)
        // Missing values become empty strings here, and orNull then turns blank ones into null.
        val director = details.director ?: ""
        val country = details.country ?: ""
        val backdropUrl = backdropUrl(details.backdropPath)
        viewModel.dao.updateTmdbData(vodId, logoUrl, orNull(castLine), orNull(director), orNull(country), backdropUrl)
    }

    private suspend fun syncSeries() {
        val list = viewModel.dao.getRecentSeriesWithoutTmdb(100)
        val total = list.size
        if (total <= 0) {
            return
        }

        var index = 0
        for (series in list) {
            try {
                syncSeriesEntry(series)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.message.orEmpty()
            } finally {
                index++
                val progress = index.toFloat() / total.toFloat()
                val safeProgress = progress.coerceIn(0f, 1f)
                // The series range runs from 0.94 to about 0.99, so a full pass ends near 0.99.
                viewModel.update(0.94f + (safeProgress * 0.050000012f), "Preparando novedades en series... $index/$total")
            }
        }
    }

    private suspend fun syncSeriesEntry(series: SeriesCacheEntity) {
        val tmdbId = series.tmdbId
        if (!tmdbId.isNullOrBlank()) {
            val details = viewModel.tmdbService.getTvDetails(tmdbId)
            saveSeriesDetails(series.seriesId, details)
            return
        }
        // Strip a trailing "(yyyy)" year from the title before searching.
        val withoutYear = Pattern.compile("""\s*\(\d{4}\)\s*$""")
            .matcher(series.name)
            .replaceAll("")
        val name = withoutYear.trim()
        if (name.isBlank()) {
            return
        }
        val year = series.releaseDate?.let { value -> value.take(4) }
        // Unlike the movie search, the series search takes no duration hint.
        val foundId = viewModel.tmdbService.searchTv(name, year)
        if (foundId != null) {
            viewModel.dao.updateSeriesTmdbId(series.seriesId, foundId.toString())
            val details = viewModel.tmdbService.getTvDetails(foundId.toString())
            saveSeriesDetails(series.seriesId, details)
        } else {
            viewModel.dao.updateSeriesTmdbData(series.seriesId, null, null, null, null, null)
        }
    }

    private suspend fun saveSeriesDetails(seriesId: Int, details: TmdbDetailResponse?) {
        if (details == null) {
            viewModel.dao.updateSeriesTmdbData(seriesId, null, null, null, null, null)
            return
        }
        val logoUrl = viewModel.tmdbService.logoUrl(details)
        val castLine = viewModel.tmdbService.castLine(details)
        // For series, the creator is read from the director field of the response.
        val creator = details.director ?: ""
        val country = details.country ?: ""
        val backdropUrl = backdropUrl(details.backdropPath)
        viewModel.dao.updateSeriesTmdbData(seriesId, logoUrl, orNull(castLine), orNull(creator), orNull(country), backdropUrl)
    }

    private fun backdropUrl(path: String?): String? {
        // A null path gives a null URL; otherwise the path is appended to the w1280 image base.
        return path?.let { "https://image.tmdb.org/t/p/w1280$it" }
    }

    private fun orNull(value: String): String? {
        // Whitespace-only strings also count as blank, so they are stored as null.
        return if (value.isBlank()) null else value
    }
}

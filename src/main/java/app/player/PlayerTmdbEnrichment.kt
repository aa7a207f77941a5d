/*
 * Looks up TMDB data for the item that is playing and writes it into the view model's UI state,
 * taking the movie path unless the type is "series". Each path reads the item's catalog row first,
 * and a row whose tmdbCached flag is set is applied directly with no network call. Otherwise the
 * stored TMDB id is used, or a search by title and year supplies one. Details are then fetched,
 * written back to the catalog and merged into the UI state.
 */
package app.player

import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import java.util.regex.Pattern
import com.dorvivik.core.network.tmdb.searchMovie2 as searchMovie
import com.dorvivik.core.network.tmdb.searchTv2 as searchTv

/**
 * Fills cast, director and logo of the playing item from TMDB, using the catalog cache
 * when it already holds TMDB data and storing newly fetched data there otherwise.
 */
class PlayerTmdbEnrichment(private val type: String, private val viewModel: PlayerViewModel, private val itemId: Int) {

    /**
     * Runs as a suspend call and returns early with no further changes when the search or the
     * details lookup yields null.
     */
    suspend fun enrich() {
        // Any exception other than cancellation ends enrichment quietly; state updates already made stay.
        try {
            // Any type other than "series", such as "vod", is treated as a movie.
            if (type != "series") {
                val cached = viewModel.catalogDao.getVod(itemId)
                if (cached?.tmdbCached == true) {
                    // Null cached cast or director keeps the current value, but a null cached logo
                    // sets logoUrl to an empty string.
                    viewModel._uiState.update { it.copy(cast = cached.tmdbCast ?: it.cast, director = cached.tmdbDirector ?: it.director, logoUrl = cached.tmdbLogoUrl ?: "") }
                    return
                }
                var tmdbId = cached?.tmdbId
                // The id found by the search is saved, so later runs skip the search.
                if (tmdbId.isNullOrBlank()) {
                    // A blank year is passed to the search as null.
                    val year = viewModel._uiState.value.year?.ifBlank { null }
                    val found = viewModel.tmdbService.searchMovie(viewModel._uiState.value.title, year) ?: return
                    tmdbId = found.toString()
                    viewModel.catalogDao.updateTmdbId(itemId, tmdbId)
                }
                val details = viewModel.tmdbService.getMovieDetails(tmdbId) ?: return
                val logoUrl = viewModel.tmdbService.logoUrl(details)
                val cast = viewModel.tmdbService.castLine(details)
                val director = details.director ?: ""
                val country = details.country ?: ""
                // Blank strings are stored as null rather than empty.
                viewModel.catalogDao.updateTmdbData(itemId, logoUrl, cast.ifBlank { null }, director.ifBlank { null }, country.ifBlank { null })
                // A blank cast or director keeps the existing UI value, and a missing logo clears
                // logoUrl to an empty string.
                viewModel._uiState.update { it.copy(logoUrl = logoUrl ?: "", cast = if (cast.isBlank()) it.cast else cast, director = if (director.isBlank()) it.director else director) }
                if (logoUrl != null) logoUrl.take(50)
                return
            }

            val cached = viewModel.catalogDao.getSeries(itemId)
            if (cached?.tmdbCached == true) {
                // Here a missing cached logo keeps the current logoUrl.
                viewModel._uiState.update { it.copy(cast = cached.tmdbCast ?: it.cast, director = cached.tmdbDirector ?: it.director, logoUrl = cached.tmdbLogoUrl ?: it.logoUrl) }
                return
            }
            var tmdbId = cached?.tmdbId
            if (tmdbId.isNullOrBlank()) {
                // Removes everything from the first hyphen onward, with its surrounding spaces, so
                // "Show - Season 2" becomes "Show".
                val cleanTitle = Pattern.compile("""\s*-\s*.*$""").matcher(viewModel._uiState.value.title).replaceAll("").trim()
                val year = viewModel._uiState.value.year?.ifBlank { null }
                val found = viewModel.tmdbService.searchTv(cleanTitle, year) ?: return
                tmdbId = found.toString()
                // With no series row, the id is not stored and the search repeats on every run.
                if (cached != null) viewModel.catalogDao.updateSeriesTmdbId(itemId, tmdbId)
            }

            val details = viewModel.tmdbService.getTvDetails(tmdbId) ?: return
            val logoUrl = viewModel.tmdbService.logoUrl(details)
            val cast = viewModel.tmdbService.castLine(details)
            val director = details.director ?: ""
            val country = details.country ?: ""
            val backdropPath = details.backdropPath
            val backdropUrl: String? = if (backdropPath != null) "https://image.tmdb.org/t/p/w1280$backdropPath" else null
            // The catalog is written only when a row exists, but the UI state is still updated.
            if (cached != null) viewModel.catalogDao.updateSeriesTmdbData(itemId, logoUrl, cast.ifBlank { null }, director.ifBlank { null }, country.ifBlank { null }, backdropUrl)
            viewModel._uiState.update { it.copy(cast = if (cast.isBlank()) it.cast else cast, director = if (director.isBlank()) it.director else director, logoUrl = logoUrl ?: "") }
            if (logoUrl != null) logoUrl.take(50)
        } catch (e: CancellationException) {
            // Rethrown so cancellation reaches the coroutine instead of being caught by the
            // general handler below.
            throw e
        } catch (e: Exception) {
            e.message
        }
    }
}

package com.dorvivik.core.network.tmdb

import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity
import javax.inject.Inject
import javax.inject.Singleton
import com.dorvivik.core.network.tmdb.searchMovie2 as searchMovie
import com.dorvivik.core.network.tmdb.searchTv2 as searchTv

/**
 * Obtiene el logo transparente y el fondo (backdrop) de una película o serie desde TMDB,
 * con caché local para minimizar llamadas a la API.
 *
 * - Primera visita: consulta TMDB y persiste logoUrl + backdropUrl.
 * - Visitas siguientes: devuelve desde la caché, sin llamadas de red.
 * - Sin resultado en TMDB: devuelve (null, null).
 */
@Singleton
class LogoYFondoDeTmdb @Inject constructor(
    private val cacheDao:   CatalogCacheDao,
    private val tmdbService: TmdbService,
) {

    /**
     * Logo y fondo de una película.
     * @return Par((logoUrl, backdropUrl)) — cualquiera puede ser null si no se encontró.
     */
    suspend fun dePelicula(vodId: Int, nombre: String): Pair<String?, String?> {
        val cached = cacheDao.getVod(vodId)
        // Only the tmdbCached flag counts as a hit, so a cached row with null URLs still returns
        // without a network call.
        if (cached != null && cached.tmdbCached) return Pair(cached.tmdbLogoUrl, cached.backdropUrl)

        return fetchMovie(vodId, nombre, cached)
    }

    /**
     * Logo y fondo de una serie.
     */
    suspend fun deSerie(seriesId: Int, nombre: String): Pair<String?, String?> {
        val cached = cacheDao.getSeries(seriesId)
        if (cached != null && cached.tmdbCached) return Pair(cached.tmdbLogoUrl, cached.backdropUrl)

        return fetchSeries(seriesId, nombre, cached)
    }

    private suspend fun fetchMovie(
        vodId: Int,
        nombre: String,
        vod: VodCacheEntity?,
    ): Pair<String?, String?> {
        // Sin id de TMDB guardado: se busca por nombre, año y duración en minutos
        val tmdbId = vod?.tmdbId?.takeIf { it.isNotBlank() } ?: run {
            // Takes the leading year of the date: "2019-05-01" becomes "2019". It is null when
            // there is no cached row.
            val year = vod?.releaseDate?.take(4)
            // Integer division drops leftover seconds: 5459 becomes 90.
            val dur  = vod?.durationSecs?.let { it / 60 }
            // The found id is saved before details are fetched, so if the details call fails, the
            // next visit skips the search.
            tmdbService.searchMovie(nombre, year, dur)?.toString()?.also { id ->
                cacheDao.updateTmdbId(vodId, id)
            }
        } ?: return Pair(null, null)

        // Returns without writing TMDB data, so a later call tries the network again.
        val details = tmdbService.getMovieDetails(tmdbId) ?: return Pair(null, null)

        val logoUrl = tmdbService.logoUrl(details)
        val backUrl = tmdbService.backdropUrl(details)
        // Blank strings are stored as null.
        val cast      = tmdbService.castLine(details).takeIf { it.isNotBlank() }
        val director  = details.director?.takeIf { it.isNotBlank() }
        val country   = details.country?.takeIf { it.isNotBlank() }
        // TMDB runtime is in minutes and is stored as seconds: 120 becomes 7200. A missing runtime
        // is stored as 0.
        val runtime   = (details.runtime ?: 0) * 60

        cacheDao.updateTmdbData(vodId, logoUrl, cast, director, country, backUrl, runtime)
        return Pair(logoUrl, backUrl)
    }

    private suspend fun fetchSeries(
        seriesId: Int,
        nombre: String,
        s: SeriesCacheEntity?,
    ): Pair<String?, String?> {
        // Sin id de TMDB guardado: se busca por nombre y año
        val tmdbId = s?.tmdbId?.takeIf { it.isNotBlank() } ?: run {
            val year = s?.releaseDate?.take(4)
            tmdbService.searchTv(nombre, year)?.toString()?.also { id ->
                cacheDao.updateSeriesTmdbId(seriesId, id)
            }
        } ?: return Pair(null, null)

        val details = tmdbService.getTvDetails(tmdbId) ?: return Pair(null, null)

        val logoUrl = tmdbService.logoUrl(details)
        val backUrl = tmdbService.backdropUrl(details)
        val cast      = tmdbService.castLine(details).takeIf { it.isNotBlank() }
        // The series creator is read from the director field.
        val creator   = details.director?.takeIf { it.isNotBlank() }
        val country   = details.country?.takeIf { it.isNotBlank() }

        cacheDao.updateSeriesTmdbData(seriesId, logoUrl, cast, creator, country, backUrl)
        return Pair(logoUrl, backUrl)
    }
}

package com.dorvivik.core.network.tmdb

import android.util.Log
import com.dorvivik.core.network.tmdb.ReglasDeLaFuenteDeTmdb.AlResponder
import com.dorvivik.core.network.tmdb.ReglasDeLaFuenteDeTmdb.Fuente
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay

/**
 * Búsquedas y detalles de TMDB a través de [FuenteDeTmdb]; las URLs de imagen se arman con las
 * rutas que devuelve el detalle.
 */
@Singleton
class TmdbService @Inject constructor(
    private val fuente: FuenteDeTmdb,
) {
    private val gson = Gson()

    /** true si hay una fuente de TMDB que atienda. */
    suspend fun hayTmdb(): Boolean = fuente.estado.actual().fuente == Fuente.PANEL

    suspend fun getMovieDetails(tmdbId: String): TmdbDetailResponse? = fetchDetail("/movie/$tmdbId", "getMovieDetails($tmdbId)")

    suspend fun getTvDetails(tmdbId: String): TmdbDetailResponse? = fetchDetail("/tv/$tmdbId", "getTvDetails($tmdbId)")

    fun logoUrl(details: TmdbDetailResponse): String? = details.logoPath?.let(::imagen)

    fun backdropUrl(details: TmdbDetailResponse): String? = details.backdropPath?.let(::imagen)

    /** Los cinco primeros del reparto, separados por comas. */
    fun castLine(details: TmdbDetailResponse): String = details.cast.orEmpty().take(5).joinToString(", ")

    private fun imagen(ruta: String): String =
        if (ruta.startsWith("http")) ruta else "https://image.tmdb.org/t/p/w1280$ruta"

    internal suspend fun fetchSearchId(endpoint: String, etiqueta: String): Int? =
        consultar(endpoint, etiqueta)?.let { cuerpo ->
            runCatching { gson.fromJson(cuerpo, TmdbSearchResponse::class.java)?.id }.getOrNull()
        }

    internal suspend fun fetchDetail(endpoint: String, etiqueta: String): TmdbDetailResponse? =
        consultar(endpoint, etiqueta)?.let { cuerpo ->
            runCatching { gson.fromJson(cuerpo, TmdbDetailResponse::class.java) }.getOrNull()
        }

    /** El cuerpo de una respuesta 2xx; un pasajero con pausa se reintenta una vez. */
    private suspend fun consultar(endpoint: String, etiqueta: String): String? {
        repeat(2) { intento ->
            val r = fuente.estado.pedir(endpoint) ?: return null
            when (val que = ReglasDeLaFuenteDeTmdb.alResponderElPanel(r.codigo, ReglasDeLaFuenteDeTmdb.motivoDelCuerpo(r.cuerpo), r.retryAfterS)) {
                AlResponder.Dato -> return r.cuerpo
                AlResponder.NoLoTiene -> return null
                is AlResponder.Pasajero -> {
                    Log.w("ETV_TMDB", "$etiqueta: HTTP ${r.codigo}")
                    if (que.revisarLaFuente) fuente.estado.revisarYa()
                    if (que.pausaMs <= 0L || intento > 0) return null
                    delay(que.pausaMs)
                }
            }
        }
        return null
    }
}

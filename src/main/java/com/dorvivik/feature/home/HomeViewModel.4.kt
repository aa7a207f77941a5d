package com.dorvivik.feature.home

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import coil.Coil
import coil.request.ImageRequest

import com.dorvivik.core.model.UpstreamCategory
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.WatchHistoryDao

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import homeui.FeaturedTitle
import app.home.state.HoleSize
import app.home.state.HoleStyles
import homeui.HomeUiState

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import app.flow.WatchTimeDataStore

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val cacheDao: CatalogCacheDao,
    private val watchHistoryDao: WatchHistoryDao,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())
    private var allLiveCategories: List<UpstreamCategory> = emptyList()
    private var excludedLiveCategoryIds: Set<String> = emptySet()

    /** Completa la portada y los destacados del inicio, cada uno con el hueco que le toca. */
    fun completarDelInicio() {
        val st = _uiState.value
        completar(st.portada, { it.portada }, HoleStyles.PORTADA, { s, t -> s.copy(portada = t) })
        val hueco = HoleStyles.TARJETA
        completar(st.paraHoy, { it.paraHoy }, hueco, { s, t -> s.copy(paraHoy = t) })
        completar(st.paraHoySerie, { it.paraHoySerie }, hueco, { s, t -> s.copy(paraHoySerie = t) })
        completar(st.paraHoyDirecto, { it.paraHoyDirecto }, hueco, { s, t -> s.copy(paraHoyDirecto = t) })
        completar(st.paraHoyEpg, { it.paraHoyEpg }, hueco, { s, t -> s.copy(paraHoyEpg = t) })
    }

    /**
     * Géneros preferidos según el historial de visionado de [contentType], de más a menos peso,
     * junto con los ids ya vistos. Los títulos de categorías en [excludedIds] no suman peso.
     */
    suspend fun computeGenreSignal(contentType: String, excludedIds: Set<String>): Pair<List<String>, Set<Int>> {
        val history = watchHistoryDao.getAll().filter { it.contentType == contentType }
        // Holds every title of this type in the history, including those skipped below for low
        // progress or an excluded category.
        val watchedIds = history.map { it.contentId }.toSet()
        val now = System.currentTimeMillis()
        // Thirty days in milliseconds, 2,592,000,000.
        val thirtyDays = 30L * 24 * 60 * 60 * 1000
        val genreWeight = LinkedHashMap<String, Double>()
        for (wh in history) {
            val pct = if (wh.durationMs > 0) wh.positionMs.toDouble() / wh.durationMs else 0.0
            // Only titles completed or watched at least 20% add weight; with no known duration,
            // only completed ones count.
            if (!wh.completed && pct < 0.20) continue
            val (genreRaw, categoryId) = if (contentType == "series") {
                val s = cacheDao.getSeries(wh.contentId)
                s?.genre to s?.categoryId
            } else {
                val v = cacheDao.getVod(wh.contentId)
                v?.genre to v?.categoryId
            }
            // A title whose category is unknown is checked as an empty category id.
            if ((categoryId ?: "") in excludedIds) continue
            // A completed title watched within thirty days weighs 3.0; a partial, older one weighs
            // 1.0. Each genre in a mixed genre string gets the full weight.
            var w = if (wh.completed) 2.0 else 1.0
            if (now - wh.lastWatchedAt < thirtyDays) w *= 1.5
            (genreRaw ?: "").split(",", "/", "|")
                .map { it.trim().lowercase() }
                .filter { it.isNotBlank() }
                .forEach { g ->
                    genreWeight[g] = (genreWeight[g] ?: 0.0) + w
                }
        }
        // The sort is stable, so tied genres keep the order in which they first appeared in the
        // history.
        val topGenres = genreWeight.entries.sortedByDescending { it.value }.map { it.key }
        return topGenres to watchedIds
    }

    /** Días (enteros, negativos = caducado) hasta la fecha ISO dada; null si no hay fecha o no se puede leer. */
    fun daysUntilExpiration(isoDate: String?): Int? {
        if (isoDate.isNullOrBlank()) return null
        return runCatching {
            val zone = ZoneId.systemDefault()
            // Values with a time part are read as an instant and moved to the local day; plain
            // dates are read as they are. Unreadable text yields null.
            val expDay = if (isoDate.contains("T"))
                Instant.parse(isoDate).atZone(zone).toLocalDate()
            else LocalDate.parse(isoDate)
            val today = LocalDate.now(zone)
            // Expiring tomorrow gives 1, today 0, yesterday -1.
            ChronoUnit.DAYS.between(today, expDay).toInt()
        }.getOrNull()
    }

    /** Refresca en segundo plano la instantánea del tiempo si ya no es válida. */
    private fun ensureWeatherSnapshotFresh() {
        viewModelScope.launch {
            runCatching {
                // Any refresh failure is swallowed so the home screen is unaffected.
                if (!WeatherSnapshot.isValid()) WeatherProvider.forceRefresh()
            }
        }
    }

    /** Espera, como mucho 4 s, a que Coil cargue la imagen de [t] al tamaño de su [hueco]. */
    suspend fun esperarImagenes(t: FeaturedTitle, hueco: HoleSize): Unit? {
        val loader = Coil.imageLoader(context)
        // Null only when four seconds pass; a failed load still returns a result.
        return withTimeoutOrNull(4000L) {
            val request = ImageRequest.Builder(context)
                .data(t.imageUrl)
                .size(hueco.width, hueco.height)
                .build()
            loader.execute(request)
        }
    }

    /**
     * Case is kept and at most two genres are returned: "a/b, c" gives ["a", "b"].
     */
    private fun generosDe(genre: String?): List<String> = (genre ?: "")
        .split(",", "/", "|").map { it.trim() }.filter { it.isNotBlank() }.take(2)

    /**
     * Devuelve los canales más vistos localmente (por tiempo de visionado),
     * ordenados de mayor a menor. Si todavía no hay historial, recurre a los canales de la
     * primera categoría de TV en directo que no esté excluida.
     */
    suspend fun getMostWatchedChannels(): List<UpstreamLiveStream> {
        val prefs = WatchTimeDataStore.getInstance(context).data.first()
        // Only keys such as "watch_time_42" with a positive Long count; a non-numeric suffix is
        // dropped.
        val watchTimes = prefs.asMap().entries
            .filter { it.key.name.startsWith("watch_time_") && it.value is Long && (it.value as Long) > 0L }
            .mapNotNull { entry ->
                val id = entry.key.name.removePrefix("watch_time_").toIntOrNull() ?: return@mapNotNull null
                id to (entry.value as Long)
            }
            .toMap()
        Log.d("TV_MOST_VIEWED", "watchTimes encontrados: ${watchTimes.size}")
        watchTimes.entries.sortedByDescending { it.value }.take(5).forEach { (id, ms) ->
            Log.d("TV_MOST_VIEWED", "  canal $id: ${ms / 1000}s")
        }
        return if (watchTimes.isNotEmpty()) {
            // Con historial: los 30 canales con más tiempo, sin las categorías excluidas
            val topStreamIds = watchTimes.entries
                .sortedByDescending { it.value }
                .take(30)
                .map { it.key }

            // The result may hold fewer than 30 channels after exclusion, and it is re-sorted by
            // watch time.
            cacheDao.getLiveStreamsByIds(topStreamIds)
                .filter { (it.categoryId ?: "") !in excludedLiveCategoryIds }
                .map { entity ->
                    UpstreamLiveStream(
                        null, entity.name, null, entity.streamId, entity.streamIcon, entity.epgChannelId,
                        null, entity.categoryId, null, null, null, null,
                    )
                }
                .sortedByDescending { watchTimes[it.streamId] ?: 0L }
        } else {
            // Sin historial: la primera categoría permitida
            val activeCategory = allLiveCategories.firstOrNull { it.categoryId !in excludedLiveCategoryIds } ?: return emptyList()
            // Capped at 15 channels. An empty list is returned when no category is loaded or every
            // one is excluded.
            cacheDao.getLiveStreamsByCategory(activeCategory.categoryId)
                .take(15)
                .map { entity ->
                    UpstreamLiveStream(
                        null, entity.name, null, entity.streamId, entity.streamIcon, entity.epgChannelId,
                        null, entity.categoryId, null, null, null, null,
                    )
                }
        }
    }
}

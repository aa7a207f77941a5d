package com.dorvivik.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.home.state.HomeTitleItem
import app.home.state.HomeUiState
import app.images.HomeImages
import app.ui4.ComposeScreens
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.dorvivik.core.network.cache.DiscoveryRepository
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.tmdb.LogoYFondoDeTmdb
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val discovery: DiscoveryRepository,
    private val logoYFondo: LogoYFondoDeTmdb,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())

    private var excludedVodCategoryIds: Set<String> = emptySet()
    private var excludedSeriesCategoryIds: Set<String> = emptySet()

    // ─────────────────────────────────────────────────────────────────────────
    // Recomendaciones (Películas + Series)
    // ─────────────────────────────────────────────────────────────────────────

    suspend fun loadRecommendedMovies() {
        try {
            // Categories already excluded are dropped before computing the genre signal.
            val adultIds = discovery.adultVodCategoryIds() - excludedVodCategoryIds
            val (topGenres, seenIds) = computeGenreSignal("vod", adultIds)
            val out = mutableListOf<VodCacheEntity>()
            // Cap of 10 across all calls; max sets where this call stops, so the first genre fills
            // up to 7 and the later calls fill up to 10. Titles in seenIds or already in out are
            // skipped.
            fun addUnique(list: List<VodCacheEntity>, max: Int) {
                for (v in list) {
                    if (out.size >= 10) break
                    if (v.vodId in seenIds) continue
                    if (out.any { it.vodId == v.vodId }) continue
                    out.add(v)
                    if (out.size >= max) break
                }
            }
            if (topGenres.isNotEmpty()) {
                addUnique(discovery.vodsByGenre(topGenres[0], excludedVodCategoryIds), 7)
                if (topGenres.size > 1)
                    addUnique(discovery.vodsByGenre(topGenres[1], excludedVodCategoryIds), 10)
            }
            // Fallback only tops up what the genres left short of 10.
            if (out.size < 10)
                addUnique(discovery.discoveryVodFallback(count = 15, excludeCategoryIds = excludedVodCategoryIds), 10)
            // An empty result keeps the previous list instead of clearing it. Any exception also
            // leaves the state unchanged.
            if (out.isNotEmpty())
                _uiState.update { it.copy(recommendedMovies = out.take(10)) }

        } catch (_: Exception) {}
    }

    suspend fun loadRecommendedSeries() {
        try {
            val adultIds = discovery.adultSeriesCategoryIds() - excludedSeriesCategoryIds
            val (topGenres, seenIds) = computeGenreSignal("series", adultIds)
            val out = mutableListOf<SeriesCacheEntity>()
            fun addUnique(list: List<SeriesCacheEntity>, max: Int) {
                for (s in list) {
                    if (out.size >= 10) break
                    if (s.seriesId in seenIds) continue
                    if (out.any { it.seriesId == s.seriesId }) continue
                    out.add(s)
                    if (out.size >= max) break
                }
            }
            // Same 7 / 10 / fallback fill as loadRecommendedMovies, keyed by seriesId.
            if (topGenres.isNotEmpty()) {
                addUnique(discovery.seriesByGenre(topGenres[0], excludedSeriesCategoryIds), 7)
                if (topGenres.size > 1)
                    addUnique(discovery.seriesByGenre(topGenres[1], excludedSeriesCategoryIds), 10)
            }
            if (out.size < 10)
                addUnique(discovery.discoverySeriesFallback(count = 15, excludeCategoryIds = excludedSeriesCategoryIds), 10)
            if (out.isNotEmpty())
                _uiState.update { it.copy(recommendedSeries = out.take(10)) }
        } catch (_: Exception) {}
    }

    /** Logo y fondo TMDB del item, como serie o como película según su tipo. */
    suspend fun logoYFondoDe(item: HomeTitleItem): Pair<String?, String?> =
        if (item.type == "series") logoYFondo.deSerie(item.id, item.name)
        else logoYFondo.dePelicula(item.id, item.name)

    /** "rating" del proveedor o nota TMDB (×2 a la escala 10, con 1 decimal). */
    private fun notaDe(rating: String?, voteAverage: Double?): String? {
        // Accepts a comma decimal, e.g. "7,5" gives 7.5. Only when rating is missing or unparsable
        // is voteAverage doubled, e.g. 3.85 gives 7.7.
        val n = rating?.replace(',', '.')?.trim()?.toDoubleOrNull()
            ?: voteAverage?.let { it * 2 }
        // Zero or negative ratings show no badge.
        if (n == null || n <= 0.0) return null
        // Formatted with Locale.US so the dot is known before it becomes a comma, whatever the
        // device locale. 7.7 gives "★ 7,7".
        return "★ ${"%.1f".format(Locale.US, n).replace('.', ',')}"
    }

    private fun observeAccountInfo() {
        viewModelScope.launch {
            // Re-checked on every loading change; it fetches only while accountInfo is still null,
            // and a failed fetch is retried on the next change.
            loadingManager.isLoading.collect { isLoading ->
                if (!isLoading && _uiState.value.accountInfo == null) {
                    authRepository.getAccountInfo()
                        .onSuccess { info ->
                            _uiState.update { it.copy(accountInfo = info) }
                        }
                }
            }
        }
    }

    private fun observeVpn() {
        viewModelScope.launch {
            vpnMonitor.vpnActive.collect { active ->
                _uiState.update { it.copy(vpnActive = active) }
            }
        }
    }

    /**
     * Precarga las imágenes del item a 1220x686.
     * Con [soloADisco] solo se guardan en disco, sin ocupar la caché en memoria.
     */
    private fun precargarImagenesDe(item: HomeTitleItem, soloADisco: Boolean = true) {
        val loader = context.imageLoader
        // A null hero URL or logo is skipped.
        listOfNotNull(HomeImages.heroUrl(item), item.logo).forEach { url ->
            // por imagen, sin tumbar el resto
            runCatching {
                loader.enqueue(
                    ImageRequest.Builder(context)
                        .data(url)
                        .size(1220, 686)
                        .apply {
                            // When false, the request keeps the loader's default cache policies.
                            if (soloADisco) {
                                placeholder(ComposeScreens.previewData)
                                memoryCachePolicy(CachePolicy.DISABLED)
                                diskCachePolicy(CachePolicy.ENABLED)
                            }
                        }
                        .build()
                )
            }
        }
    }

}

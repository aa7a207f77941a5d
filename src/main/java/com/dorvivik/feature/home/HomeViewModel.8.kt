package com.dorvivik.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.classification.pickRandomUnfiltered
import app.home.state.HomeUiState
import app.schedule.PortadaStore
import app.searchhistory.AdultContentFilter
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val xtreamRepo: XtreamRepository,
    private val vodCacheDao: VodCacheDao,
    private val seriesCacheDao: SeriesCacheDao,
    private val movieMetadataDao: app.catalog.MovieMetadataDao,
    val portadaGuardada: PortadaStore,
    private val watchProgressDao: WatchProgressDao,
    private val homeShortcutsStore: HomeShortcutsStore,
    private val historyDao: SearchHistoryDao,
    private val catalogPreferencesStore: CatalogPreferencesStore,
    private val activeIptvAccountStore: ActiveIptvAccountStore,
    private val playerPreferencesStore: PlayerPreferencesStore,
    private val favoritesDao: FavoritesDao,
    private val appContext: Context,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState(isLoading = true))

    private var candidatosPeli: List<VodCacheEntity> = emptyList()
    private var candidatosSerie: List<SeriesCacheEntity> = emptyList()

    /** Elige al azar la próxima portada (primero cine, luego series), evitando repetir
     *  la actual si hay alternativa, y la guarda. */
    private fun prepararLaSiguientePortada() {
        val duplicada = _uiState.value.portada?.id
        val elegirPeli = { it: List<VodCacheEntity> ->
            pickRandomUnfiltered(it) { v -> AdultContentFilter.isFiltered(v.genre) }
        }
        val elegirSerie = { it: List<SeriesCacheEntity> ->
            pickRandomUnfiltered(it) { s -> AdultContentFilter.isFiltered(s.genre) }
        }
        // The current cover's id is excluded first; if that leaves nothing to pick, the whole list
        // is retried, so a lone candidate may repeat.
        val peli = elegirPeli(candidatosPeli.filter { duplicada == null || it.vodId != duplicada })
            ?: elegirPeli(candidatosPeli)
        // Movies take priority; series are only tried when no movie is picked.
        val listo = peli?.let { tituloDe(it) } ?: run {
            // If no series is picked either, the method returns without saving or preloading
            // anything.
            val serie = elegirSerie(candidatosSerie.filter { duplicada == null || it.seriesId != duplicada })
                ?: elegirSerie(candidatosSerie)
                ?: return
            tituloDe(serie)
        }
        // This is saved before the background completion starts, so the stored cover may still
        // lack a logo or background.
        portadaGuardada.save(listo)
        precargarImagenesDe(listo)
        // Sin logo o sin fondo: se completan en segundo plano.
        if (listo.logo.isNullOrBlank() || listo.background.isNullOrBlank()) {
            // This runs on the IO dispatcher inside viewModelScope, so it is cancelled when the
            // ViewModel is cleared.
            viewModelScope.launch(Dispatchers.IO) { prepararPortadaDeCine(listo) }
        }
    }
}

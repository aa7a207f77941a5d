package com.dorvivik.feature.home

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.classification.pickRandomUnfiltered
import app.home.state.HomeUiState
import app.home.state.JustStartedItem
import app.searchhistory.AdultContentFilter
import app.telemetry.Telemetry
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.DiscoveryRepository
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Locale
import javax.inject.Inject

/**
 * ViewModel del catálogo principal.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val discovery: DiscoveryRepository,
    val cacheDao: CatalogCacheDao,
) : ViewModel() {

    /** Momento de creación; sirve para medir cuánto tardan los candidatos de portada. */
    private val nacioEn = android.os.SystemClock.elapsedRealtime()

    val _uiState = MutableStateFlow(HomeUiState())

    /** Categorías excluidas por el usuario, por tipo de contenido. */
    var excludedLiveCategoryIds: Set<String> = emptySet()
    var excludedVodCategoryIds: Set<String> = emptySet()
    var excludedSeriesCategoryIds: Set<String> = emptySet()

    /** Pelis candidatas a portada, ya sin contenido adulto. */
    private lateinit var candidatosPeli: List<VodCacheEntity>
    /** Series candidatas a portada, ya sin contenido adulto. */
    private lateinit var candidatosSerie: List<SeriesCacheEntity>

    /**
     * Programas que empezaron en la última media hora en canales en directo,
     * sin categorías excluidas, adultas ni deportivas; como mucho 15 y sin
     * títulos repetidos.
     */
    suspend fun loadJustStarted() {
        try {
            val ahora = System.currentTimeMillis() / 1000
            // Timestamps are in epoch seconds, so 1800 is the last 30 minutes.
            val desde = ahora - 1800
            val programas = cacheDao.getRecentlyStartedProgrammes(desde, ahora, 60)
            // With no recent programmes the state is left untouched, so the previous strip stays
            // on screen.
            if (programas.isEmpty()) return
            // Channels without an EPG id can never match a programme. If two channels share an id,
            // toMap keeps the last one.
            val canalesPorEpg = cacheDao.getAllLiveStreams()
                .mapNotNull { canal -> canal.epgChannelId?.let { it to canal } }
                .toMap()
            val nombresCategoria = cacheDao.getAllLiveCategories()
                .associate { it.categoryId to it.name }
            // Categorías deportivas que no entran en la tira
            val deportivas = listOf(
                "espa\u00f1a regional", "liga ea sport", "uefa champions",
                "hypermotion", "1rfef", "dazn", "m+ deportes", "deportes general",
            )
            val items = programas.mapNotNull { programa ->
                val canal = canalesPorEpg[programa.channelId] ?: return@mapNotNull null
                if (excludedLiveCategoryIds.contains(canal.categoryId)) return@mapNotNull null
                val categoria = nombresCategoria[canal.categoryId]
                if (AdultContentFilter.isAdultCategory(categoria)) return@mapNotNull null
                // A missing category becomes an empty string, which matches no sports keyword.
                val categoriaMinusculas = (categoria ?: "").lowercase(Locale.ROOT)
                // This is a substring match on the category name lowercased with Locale.ROOT, so
                // it does not depend on the device locale.
                if (deportivas.any { categoriaMinusculas.contains(it) }) return@mapNotNull null
                // Integer division truncates: a programme that began 1,000 s ago shows 16 minutes.
                val minutos = ((ahora - programa.startTimestamp) / 60).toInt()
                val duracion = programa.endTimestamp - programa.startTimestamp
                val transcurrido = ahora - programa.startTimestamp
                var progreso = 0f
                if (duracion > 0L) {
                    // For example, 600 s elapsed of a 3,600 s programme gives about 0.17. The
                    // value is clamped to 1 once the programme has ended. A zero or negative
                    // duration leaves progress at 0.
                    progreso = (transcurrido.toFloat() / duracion).coerceIn(0f, 1f)
                }
                JustStartedItem(
                    canal.streamId,
                    canal.name,
                    canal.streamIcon,
                    programa.title,
                    programa.category ?: categoria,
                    minutos,
                    progreso,
                    programa.startTimestamp,
                    programa.endTimestamp,
                )
            }
            // distinctBy keeps the first item of each title, and it runs before take, so the strip
            // holds up to 15 different titles.
            val comienzos = items.distinctBy { it.title }.take(15)
            _uiState.update { it.copy(comienzosRecientes = comienzos) }
        } catch (e: Exception) {
            // Only the exception class name is logged and reported, and the strip keeps its
            // previous value.
            Log.w("HomeVM", "Comienzos recientes no se pudo construir: ".plus(e.javaClass.simpleName))
            Telemetry.reportFailure("home.comienzos_recientes", e.javaClass.simpleName)
        }
    }

    private fun loadProfileInfo() {
        viewModelScope.launch {
        }
    }

    /** Programa TV: primero se prueba con una serie y, si no hay, con una peli. */
    suspend fun loadProgramaTv() {
        try {
            // The movie lookup runs only when the series lookup yields null. An exception in
            // either one leaves programaTv unchanged.
            val titulo = discovery.programaTvSerie()?.let { tituloDe(it) }
                ?: discovery.programaTvVod()?.let { tituloDe(it) }
            if (titulo == null) return
            _uiState.update { it.copy(programaTv = titulo) }
        } catch (e: Exception) {
            // Sin programa TV la Home sigue con lo que ya tiene.
        }
    }

    /**
     * Carga los candidatos de portada y elige una peli y una serie al azar.
     * Si la portada actual sigue entre los candidatos se conserva y solo se
     * cambia la sugerencia de serie.
     */
    suspend fun loadRandomSuggestions() {
        try {
            // These lateinit lists are assigned only here. Reading them before a successful load
            // throws.
            candidatosPeli = discovery.surpriseVodCandidates(excludedVodCategoryIds)
                .filterNot { AdultContentFilter.isAdultText(it.genre) }
            candidatosSerie = discovery.surpriseSeriesCandidates(excludedSeriesCategoryIds)
                .filterNot { AdultContentFilter.isAdultText(it.genre) }
            Log.w("HomeVM", "portada: candidatos listos a los " + (SystemClock.elapsedRealtime() - nacioEn) + " ms")
            val peli = pickRandomUnfiltered(candidatosPeli) { AdultContentFilter.isAdultText(it.genre) }
            val serie = pickRandomUnfiltered(candidatosSerie) { AdultContentFilter.isAdultText(it.genre) }
            val portadaActual = _uiState.value.portada
            // The current cover's id is compared only against candidates of its own type.
            val ids = if (portadaActual?.type == "series") {
                candidatosSerie.map { it.seriesId }
            } else {
                candidatosPeli.map { it.vodId }
            }.toSet()
            val conservarPortada = portadaActual != null && ids.contains(portadaActual.id)
            _uiState.update { estado ->
                if (conservarPortada) {
                    estado.copy(sugerenciaSerie = serie?.let { tituloDe(it) })
                } else {
                    val portada = peli?.let { tituloDe(it) } ?: serie?.let { tituloDe(it) }
                    estado.copy(
                        portada = portada,
                        portadaEsSerie = peli == null && serie != null,
                        sugerenciaSerie = serie?.let { tituloDe(it) },
                    )
                }
            }
            prepararLaSiguientePortada()
        } catch (e: Exception) {
            // Sin candidatos la portada se queda como estaba.
        }
    }
}

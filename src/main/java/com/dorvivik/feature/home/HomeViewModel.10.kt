package com.dorvivik.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import app.home.state.HomeTitleItem
import home.HomeUiState
import app.home.state.SeguirViendoItem
import javax.inject.Inject
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.retry.ScreenRecovery
import sections.HomeSection
import util.pickRandomUnfiltered

@HiltViewModel
@Suppress("LongParameterList", "TooManyFunctions")
class HomeViewModel @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val renovacion: RenovacionRepository,
    weatherRepo: WeatherRepository,
    settings: SettingsRepository,
    private val cacheDao: CatalogCacheDao,
) : ViewModel() {

    // Estados
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    // Novedades disponibles: la pantalla envuelta del inicio abre su aviso
    // solo si hay algo nuevo y aún no se cerró.
    private val _novedadesPendientes = MutableStateFlow<app.update.AppUpdate?>(null)
    val novedadesPendientes = _novedadesPendientes.asStateFlow()

    // Renovación del servicio: null => nada que avisar
    val avisoDeRenovacion = renovacion.avisoDeRenovacion

    val textoDelServicio = renovacion.textoDelServicio

    private var vigilanciaDelServicio: Job? = null

    // Datos del tiempo y si el usuario quiere verlos.
    val weatherSnapshot = weatherRepo.snapshot
    val weatherEnabledFlow: kotlinx.coroutines.flow.Flow<Boolean?> = settings.isWeatherEnabled()

    init {
        reanimarSiHaceFalta()
        vigilarElServicio()
    }

    private fun reanimarSiHaceFalta() = reanimarEntreSeccionesSiHaceFalta()

    // Vigilancia del servicio.
    fun vigilarElServicio() {
        // A second call while the loop is running does not start another loop.
        if (vigilanciaDelServicio?.isActive == true) return
        vigilanciaDelServicio = viewModelScope.launch(Dispatchers.IO) {
            // The first check runs at once, then every 30 minutes, until the job is cancelled in
            // onCleared.
            while (true) {
                avisarSiPocoServicio()
                delay(30.minutes)
            }
        }
    }

    private fun vigilarCifras() {
        viewModelScope.launch(Dispatchers.IO) { actualizarCifras() }
    }

    override fun onCleared() {
        vigilanciaDelInicio?.cancel()
        vigilanciaDelServicio?.cancel()
        super.onCleared()
    }

    fun renovacionMasTarde() = renovacion.masTarde()

    fun renovacionPedir() {
        viewModelScope.launch(Dispatchers.IO) { avisarDondeCorresponde(RenovacionSms()) }
    }

    fun renovacionBaja() {
        viewModelScope.launch(Dispatchers.IO) { avisarDondeCorresponde(RenovacionBaja()) }
    }

    fun renovacionEntendido() {
        viewModelScope.launch(Dispatchers.IO) { renovacion.entendido() }
    }

    fun retryLoadContent() {
        // After cancelling, isActive is false, so vigilarElInicio can start a fresh watcher for
        // the new load.
        vigilanciaDelInicio?.cancel()
        loadContent()
    }

    private var vigilanciaDelInicio: Job? = null

    // Vigilancia de inicio: si el arranque no avanza, se muestra la pantalla de error.
    fun vigilarElInicio() {
        // A second call while the watcher is active does not start another one.
        if (vigilanciaDelInicio?.isActive == true) return
        val vigilante = ScreenRecovery(PantallaDeError.INICIO_NO_SE_HA_PODIDO_CARGAR.id)
        vigilanciaDelInicio = viewModelScope.launch(Dispatchers.IO) { supervisarInicio(vigilante) }
    }

    // Al volver a la pantalla: refrescar lo que cambia y recargar las secciones vacías.
    fun alVolver(desdeUnaFicha: Boolean) {
        // Nothing is refreshed while the first load is still running, so these reloads cannot
        // overlap it.
        if (_uiState.value.loading) return
        // Coming back from a detail page skips these two refreshes; empty sections are still
        // reloaded.
        if (!desdeUnaFicha) {
            refreshMostWatchedChannels()
            refreshJustStarted()
        }
        viewModelScope.launch(Dispatchers.IO) { recargarLoQueFalta() }
    }

    // Vuelve a pedir solo las secciones del inicio que quedaron vacías; un fallo no corta las demás.
    suspend fun recargarLoQueFalta() {
        val estado = _uiState.value
        // A section with a film and a series variant counts as missing only when both are null.
        // The set holds each section once.
        val faltan = buildSet {
            if (estado.portada == null) add(HomeSection.PORTADA)
            if (estado.flashCine == null && estado.flashCineSerie == null) add(HomeSection.FLASH_CINE)
            if (estado.peliculasRecomendadas.isEmpty()) add(HomeSection.PELICULAS_RECOMENDADAS)
            if (estado.seriesRecomendadas.isEmpty()) add(HomeSection.SERIES_RECOMENDADAS)
            if (estado.documental == null && estado.documentalSerie == null) add(HomeSection.DOCUMENTAL)
            if (estado.programaTv == null) add(HomeSection.PROGRAMA_TV)
        }
        for (seccion in faltan) {
            try {
                when (seccion) {
                    HomeSection.PORTADA -> loadRandomSuggestions()
                    HomeSection.FLASH_CINE -> loadFlashCine()
                    HomeSection.PELICULAS_RECOMENDADAS -> loadRecommendedMovies()
                    HomeSection.SERIES_RECOMENDADAS -> loadRecommendedSeries()
                    HomeSection.DOCUMENTAL -> loadDocumentary()
                    HomeSection.PROGRAMA_TV -> loadProgramaTv()
                }
            } catch (e: CancellationException) {
                // Cancellation must be rethrown, and must be caught before the general Exception,
                // or a cancelled scope would be swallowed as a failed section and the loop would
                // go on.
                throw e
            } catch (e: Exception) {
                // Se sigue con la siguiente sección.
            }
        }
    }

    // Lo que ya no está en la caché se quita del inicio.
    private suspend fun fuera(tipo: String, id: Int): Boolean =
        (if (tipo == "series") cacheDao.getSeries(id) else cacheDao.getVod(id)) == null

    private suspend fun titulo(t: HomeTitleItem?): HomeTitleItem? {
        if (t == null) return null
        return if (fuera(t.tipo, t.id)) null else t
    }

    // Candidatos para Portada
    private var candidatosPeli = listOf<VodCacheEntity>()
    private var candidatosSerie = listOf<SeriesCacheEntity>()

    fun loadContent() = cargarElInicio()

    fun alternarTipoDePortada() {
        val ahoraEsSerie = !_uiState.value.portadaEsSerie
        val nueva = if (ahoraEsSerie) {
            pickRandomUnfiltered(candidatosSerie) { !it.backdropUrl.isNullOrBlank() }?.let { tituloDe(it) }
        } else {
            pickRandomUnfiltered(candidatosPeli) { !it.backdropUrl.isNullOrBlank() }?.let { tituloDe(it) }
        }
        // The type flag changes only together with a new portada, so the flag always matches what
        // is shown. With no candidate of the other type, nothing changes.
        if (nueva != null) _uiState.update { it.copy(portada = nueva, portadaEsSerie = ahoraEsSerie) }
    }

    fun cambiarPortada() {
        val estado = _uiState.value
        val actual = estado.portada
        val otra = if (estado.portadaEsSerie) {
            // The current title is left out so that a change always shows a different one. If it
            // is the only candidate with a backdrop, the result is null and the portada stays as
            // it is.
            pickRandomUnfiltered(candidatosSerie.filter { it.seriesId != actual?.id }) {
                !it.backdropUrl.isNullOrBlank()
            }?.let { tituloDe(it) }
        } else {
            pickRandomUnfiltered(candidatosPeli.filter { it.vodId != actual?.id }) {
                !it.backdropUrl.isNullOrBlank()
            }?.let { tituloDe(it) }
        }
        if (otra != null) _uiState.update { it.copy(portada = otra) }
    }

    fun cerrarNovedades() {
        // The notice is cleared before marking runs, so it closes at once whatever the marking
        // takes.
        _novedadesPendientes.value = null
        viewModelScope.launch(Dispatchers.IO) { marcarNovedadesVistas() }
    }

    fun getLiveStreamUrl(streamId: Int): String {
        return upstreamRepository.getLiveStreamUrl(streamId)
    }

    fun getVodStreamUrl(streamId: Int, extension: String): String {
        return upstreamRepository.getVodStreamUrl(streamId, extension)
    }

    fun quitarNoDisponible(item: SeguirViendoItem) {
        viewModelScope.launch(Dispatchers.IO) {
            // Removal finishes before the list is read again in the same coroutine, so the
            // reloaded list no longer holds the item.
            quitarLoQueNoPudoCargarse(item)
            seguirViendoEnHome()
        }
    }

    fun refreshMostWatchedChannels() {
        viewModelScope.launch(Dispatchers.IO) {
            mostWatchedChannels()
        }
    }

    fun refreshJustStarted() {
        viewModelScope.launch(Dispatchers.IO) { justStarted() }
    }

    private fun generosDe(g: String?): List<String> = g.genrePartsFor(GenresConfig.GENRE_CHIPS)

    /**
     * Tags and years from 1900 to 2049 are removed, then spaces are collapsed. For example, "Dune
     * 4K - 2021" becomes "Dune".
     */
    private fun limpiarNombre(s: String): String {
        return s
            .replace(Regex("\\b(junior|test)\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\b(4k|8k|1080p|720p|uhd)\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\b(19\\d{2}|20[0-4]\\d)\\b"), "")
            .replace(" - ", " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    private fun notaDe(rating: String?, r5: Double?): String? = rating.formattedRating(r5)

    private fun tituloDe(e: VodCacheEntity) = HomeTitleItem(
        id = e.vodId,
        tipo = "vod",
        titulo = limpiarNombre(e.name),
        cartel = e.movieImage ?: e.streamIcon,
        fondo = e.backdropUrl,
        logo = e.tmdbLogoUrl,
        nota = notaDe(e.rating, e.rating5Based),
        anio = e.releaseDate?.take(4)?.takeIf { it.length == 4 },
        generos = generosDe(e.genre),
        sinopsis = e.plot?.takeUnless { it.isBlank() },
        minutos = (e.durationSecs ?: 0) / 60,
    )

    private fun tituloDe(e: SeriesCacheEntity) = HomeTitleItem(
        id = e.seriesId,
        tipo = "series",
        titulo = limpiarNombre(e.name),
        cartel = e.cover,
        fondo = e.backdropUrl,
        logo = e.tmdbLogoUrl,
        nota = notaDe(e.rating, e.rating5Based),
        anio = e.releaseDate?.take(4)?.takeIf { it.length == 4 },
        generos = generosDe(e.genre),
        sinopsis = e.plot?.takeUnless { it.isBlank() },
        minutos = 0,
    )
}

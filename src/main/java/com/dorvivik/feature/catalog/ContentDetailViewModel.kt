/*
 * Backs the detail screen for one movie or series. loadDetail records the id and type, registers
 * the screen, and loads by type. A movie loads from the catalog cache or the provider; a series
 * uses a cache that expires after a day. It then works out the "Continue watching" state. For a
 * series, loadWatchHistory adds watched and new episodes, per-episode progress and a resume point,
 * all read back from `_uiState`. When loading fails, or a series has no episodes, a retry job
 * starts, and each retry job cancels the previous one of its kind. A collector started at
 * construction recomputes the continue state whenever watch history changes, but only after
 * loadDetail has set the id and type.
 */
package com.dorvivik.feature.catalog

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.core.model.UpstreamEpisode
import com.dorvivik.core.model.UpstreamSeason
import com.dorvivik.core.model.UpstreamSeriesInfo
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.EpisodiosReubicados
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.google.gson.Gson
import app.devicekey.UpstreamConfigLoader
import dagger.hilt.android.lifecycle.HiltViewModel
import app.catalog.ContentDetailUiState
import javax.inject.Inject
import kotlin.math.ceil
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pantalla.FichaEnPantalla
import pantalla.FichasEnPantalla
import pantalla.TipoDeFicha
import app.retry.ScreenRecovery
import app.telemetry.Telemetry
import com.dorvivik.core.network.cache.ContinueListEntity

/**
 * Ficha de una película o serie: datos de la ficha, estado de "Seguir viendo"
 * y el punto de recuperación del último episodio visto.
 */
@HiltViewModel
class ContentDetailViewModel @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val credentialsProvider: UpstreamConfigLoader,
    private val cacheDao: CatalogCacheDao,
    private val gson: Gson,
    private val watchHistoryDao: WatchHistoryDao,
    private val continueListDao: ContinueListDao,
    private val novedades: SeriesConNovedades,
) : ViewModel() {

    /** Qué ficha se está mostrando. */
    private var contentId = 0
    /**
     * Retry job started when a series loads without usable seasons; a new call cancels it before
     * replacing it, so at most one such job runs.
     */
    private var vigilanciaDeEpisodios: Job? = null
    /**
     * Retry job started when loadDetail fails; it is cancelled and replaced in the same way.
     */
    private var vigilanciaDeLaFicha: Job? = null

    /**
     * Starts with isLoading true and cargado false; every load step changes it only through copy,
     * so fields a step does not set keep their previous values.
     */
    private val _uiState = MutableStateFlow(
        ContentDetailUiState(
            error = null,
            isLoading = true,
            cargado = false,
            aviso = null,
            sinEpisodios = false,
            retirado = false,
            title = "",
            year = "",
            genres = emptyList(),
            rating = "",
            plot = "",
            cast = "",
            director = "",
            duration = "",
            durationSecs = null,
            posterUrl = null,
            backdropUrl = null,
            streamUrl = "",
            seasonNumbers = emptyList(),
            episodes = emptyMap(),
            logoUrl = "",
            tmdbBackdropUrl = "",
            tmdbCast = "",
            tmdbDirector = "",
            watchedEpisodeIds = emptySet(),
            newEpisodeIds = emptySet(),
            episodeProgress = emptyMap(),
            resumeSeason = 0,
            resumeEpisodeIndex = 0,
            resumeEpisodeTitle = "",
            resumeRemainingMinutes = 0,
            hasResumePoint = false,
            resumePositionMs = 0L,
            resumeDurationMs = 0L,
            enContinuar = false,
            vodPositionMs = 0L,
            vodDurationMs = 0L,
            vodCompleted = false,
            episodeRemainingMinutes = emptyMap(),
        )
    )
    /**
     * Read-only view of the state.
     */
    val uiState: StateFlow<ContentDetailUiState> = _uiState.asStateFlow()

    /**
     * Holds "vod" or "series" once loadDetail runs; until then it is blank. With contentId > 0 it
     * gates the history collector, anotarEnPantalla, alternarContinuar and reintentar.
     */
    private var contentType = ""

    /** Identidad fija de esta ficha en el registro de fichas en pantalla. */
    private val duenoEnPantalla = Any()

    /**
     * The collection runs for the whole life of viewModelScope, so it is started once here rather
     * than per load.
     */
    init {
        // Al volver de un capítulo cambian los puntos de recuperación; se recarga el
        // estado del botón de la ficha abierta.
        viewModelScope.launch {
            watchHistoryDao.observeChanges().collect {
                // Emissions that arrive before loadDetail has set an id and type are ignored.
                if (contentId > 0 && contentType.isNotBlank()) {
                    cargarEstadoContinuar(contentId, contentType)
                }
            }
        }
    }

    /**
     * Builds the on-screen entry from whatever title and year the state holds at call time. Movies
     * include the year and series do not; an unset id or any other type registers null for this
     * owner.
     */
    fun anotarEnPantalla() {
        val state = _uiState.value
        val ficha = if (contentId > 0) when (contentType) {
            "vod" -> FichaEnPantalla(TipoDeFicha.PELICULA, contentId, state.title, state.year)
            "series" -> FichaEnPantalla(TipoDeFicha.SERIE, contentId, state.title)
            else -> null
        } else {
            null
        }
        FichasEnPantalla.anotar(duenoEnPantalla, ficha)
    }

    /**
     * Estado del botón "Seguir viendo": el título está en la lista si está a medias
     * o guardado a mano, salvo que el perfil lo haya ocultado.
     */
    suspend fun cargarEstadoContinuar(id: Int, tipo: String) {
        try {
            // Only movies copy the stored position, duration and completed flag into the vod
            // fields; when no progress row exists, the previous values stay.
            if (tipo == "vod") {
                val progreso = watchHistoryDao.getVodProgress(id)
                if (progreso != null) {
                    _uiState.update {
                        it.copy(
                            vodPositionMs = progreso.positionMs,
                            vodDurationMs = progreso.durationMs,
                            vodCompleted = progreso.completed,
                        )
                    }
                }
            }
            // "In progress" means not completed with a position above zero; for a series, any one
            // episode is enough. A row at position 0 that is not completed does not count.
            val aMedias = when (tipo) {
                "vod" -> {
                    val progreso = watchHistoryDao.getVodProgress(id)
                    progreso != null && !progreso.completed && progreso.positionMs > 0L
                }
                "series" -> watchHistoryDao.getSeriesProgress(id).any { !it.completed && it.positionMs > 0L }
                else -> false
            }
            // The list entry is keyed by the id as a string plus the type.
            val entrada = continueListDao.get(id.toString(), tipo)
            val guardada = entrada?.state == "saved"
            // Hidden overrides everything: with no entry, the title counts only if in progress;
            // "saved" counts even with no progress; "hidden" excludes it even when half watched.
            val enContinuar = entrada?.state != "hidden" && (aMedias || guardada)
            _uiState.update { it.copy(enContinuar = enContinuar) }
        } catch (e: java.util.concurrent.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("DetailVM", "Continuar viendo: no se pudo leer el estado: " + e.javaClass.simpleName)
            Telemetry.logError("ficha.estado_continuar", e.javaClass.simpleName)
        }
    }

    /**
     * Carga la serie. La ficha guardada se usa si tiene capítulos y, cuando ha caducado,
     * solo si el proveedor no contesta; si no, se pide al proveedor y se guarda.
     */
    suspend fun loadSeriesDetail(seriesId: Int) {
        val cached = cacheDao.getSeries(seriesId)
        // The cached row is usable only if its detail was fetched before and its episodes JSON is
        // present.
        val tieneCache = cached != null && cached.detailCached && cached.episodesJson != null
        var fresh: UpstreamSeriesInfo? = null
        if (tieneCache) {
            // Age of the cached detail in milliseconds; 86_400_000 is 24 hours. A negative age,
            // from a clock set back, also counts as expired.
            val edad = System.currentTimeMillis() - cached!!.cachedAt
            // La ficha guardada vale un día
            if (edad < 0L || edad >= 86_400_000L) {
                // A failed refresh is caught here, so fresh stays null and the expired cache is
                // shown instead. A cache younger than a day makes no network call.
                val result = runCatching { upstreamRepository.getSeriesInfo(seriesId) }
                if (result.exceptionOrNull() != null) {
                    Log.w(
                        "ContentDetailVM",
                        "ficha de serie caducada y el proveedor no contesta: se ense\u00f1a la guardada"
                    )
                }
                fresh = result.getOrNull()
            }
        }
        // Reached with the cache either still valid, or expired with the refresh failed.
        if (tieneCache && fresh == null) {
            val serie = cached!!
            // Genres are split on comma, slash or pipe, trimmed, and stripped of blanks: "Drama /
            // Crime, Thriller" gives [Drama, Crime, Thriller].
            val genres = serie.genre?.split(",", "/", "|")?.map { it.trim() }?.filter { it.isNotBlank() }
                ?: emptyList()
            // The TypeToken subclass keeps the generic map type, so Gson can build the nested
            // lists.
            val episodesType = EpisodesBySeasonTypeToken().type
            // Unreadable episode JSON becomes an empty map, which sends the load on to the
            // provider below.
            val episodes: Map<String, List<UpstreamEpisode>> = try {
                gson.fromJson<Map<String, List<UpstreamEpisode>>?>(serie.episodesJson, episodesType) ?: emptyMap()
            } catch (e: Exception) {
                Log.w("DetailVM", "cap\u00edtulos en cach\u00e9 ilegibles: " + e.javaClass.simpleName)
                Telemetry.logError("ficha.capitulos_cache", e.javaClass.simpleName)
                emptyMap()
            }
            val seasonsType = SeasonListTypeToken().type
            // A missing or unreadable seasons list becomes empty, and season numbers then come
            // from the episode keys.
            val seasons: List<UpstreamSeason> = try {
                if (serie.seasonsJson != null) {
                    gson.fromJson<List<UpstreamSeason>?>(serie.seasonsJson, seasonsType) ?: emptyList()
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                Log.w("DetailVM", "temporadas en cach\u00e9 ilegibles: " + e.javaClass.simpleName)
                Telemetry.logError("ficha.temporadas_cache", e.javaClass.simpleName)
                emptyList()
            }
            // Cached data is shown only when it has episodes; otherwise execution falls through to
            // the provider request.
            if (episodes.isNotEmpty()) {
                // Keeps the listed seasons that actually have episodes, sorted. With seasons
                // [3,1,2] and episode keys "1" and "2", this gives [1,2].
                var seasonNumbers = seasons.mapNotNull { it.seasonNumber }
                    .filter { episodes.containsKey(it.toString()) }
                    .sorted()
                // When no listed season matches, the numeric episode keys are used instead: keys
                // "2", "1" and "extra" give [1,2].
                if (seasonNumbers.isEmpty()) {
                    seasonNumbers = episodes.keys.mapNotNull { it.toIntOrNull() }.sorted()
                }
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        cargado = true,
                        title = Regex("\\s*\\(\\d{4}\\)\\s*$").replace(serie.name, "").trim(),
                        year = serie.releaseDate?.take(4) ?: "",
                        genres = genres,
                        rating = serie.rating ?: "",
                        plot = serie.plot ?: "",
                        cast = serie.cast ?: "",
                        director = serie.director ?: "",
                        posterUrl = serie.cover,
                        backdropUrl = serie.backdropUrl,
                        seasonNumbers = seasonNumbers,
                        episodes = episodes,
                        logoUrl = serie.tmdbLogoUrl ?: "",
                        tmdbBackdropUrl = serie.backdropUrl ?: "",
                        tmdbCast = serie.tmdbCast ?: serie.cast ?: "",
                        tmdbDirector = serie.tmdbDirector ?: serie.director ?: "",
                    )
                }
                // Starts the background reload when no season number could be derived from the
                // cache.
                if (seasonNumbers.isEmpty() || episodes.isEmpty()) {
                    vigilarEpisodios(seriesId)
                }
                // Must run after the state holds the episodes, because the resume point and
                // episode relocation read them from `_uiState`.
                loadWatchHistory(seriesId)
                // Returning here skips the provider request entirely.
                return
            }
            Log.w(
                "DetailVM",
                "la cach\u00e9 de esta serie no tiene cap\u00edtulos utilizables \u2192 se pide al proveedor"
            )
            Telemetry.logError("ficha.cache_sin_capitulos", "series")
        }
        // Uses the refresh result already fetched, or asks the provider now. An exception here
        // propagates to loadDetail, which shows the error and starts the retry job.
        val info = fresh ?: upstreamRepository.getSeriesInfo(seriesId)
        val data = info.info
        // A series counts as removed only when it has no cache row and the provider returns
        // neither a name nor episodes; retirado then tells the screen to close.
        if (cached == null && data?.name.isNullOrBlank() && info.episodes.isNullOrEmpty()) {
            Log.w("DetailVM", "la serie $seriesId ya no est\u00e1 en el cat\u00e1logo: la ficha se cierra")
            _uiState.update { it.copy(isLoading = false, retirado = true) }
            return
        }
        val genres = data?.genre?.split(",", "/", "|")?.map { it.trim() }?.filter { it.isNotBlank() }
            ?: emptyList()
        val episodes = info.episodes ?: emptyMap()
        val seasons = info.seasons
        // Unlike the cache path, when a seasons list exists there is no fallback to the episode
        // keys, so a list that matches no key leaves the result empty.
        val seasonNumbers = if (seasons != null) {
            seasons.mapNotNull { it.seasonNumber }
                .filter { episodes.containsKey(it.toString()) }
                .sorted()
        } else {
            info.episodes?.keys?.mapNotNull { it.toIntOrNull() }?.sorted() ?: emptyList()
        }
        _uiState.update {
            it.copy(
                isLoading = false,
                cargado = true,
                sinEpisodios = seasonNumbers.isEmpty() || episodes.isEmpty(),
                title = Regex("\\s*\\(\\d{4}\\)\\s*$").replace(data?.name ?: "", "").trim(),
                year = data?.releaseDate?.take(4) ?: "",
                genres = genres,
                rating = data?.rating ?: "",
                plot = data?.plot ?: "",
                cast = data?.cast ?: "",
                director = data?.director ?: "",
                posterUrl = data?.cover,
                backdropUrl = data?.backdropPath?.firstOrNull(),
                seasonNumbers = seasonNumbers,
                episodes = info.episodes ?: emptyMap(),
            )
        }
        if (seasonNumbers.isEmpty() || episodes.isEmpty()) {
            vigilarEpisodios(seriesId)
        }
        // Only series already in the catalog cache are written back. Provider fields replace
        // cached ones unless null, and cachedAt restarts the one-day window.
        if (cached != null) {
            cacheDao.insertSeries(arrayOf(
                cached.copy(
                    genre = data?.genre ?: cached.genre,
                    plot = data?.plot ?: cached.plot,
                    cast = data?.cast ?: cached.cast,
                    director = data?.director ?: cached.director,
                    seasonsJson = gson.toJson(info.seasons),
                    episodesJson = gson.toJson(info.episodes),
                    detailCached = true,
                    cachedAt = System.currentTimeMillis(),
                )
            ))
            // Logo and external backdrop come from the earlier cache row. Cast and director fall
            // back to the values just put in the state.
            _uiState.update {
                it.copy(
                    logoUrl = cached.tmdbLogoUrl ?: "",
                    tmdbBackdropUrl = cached.backdropUrl ?: "",
                    tmdbCast = cached.tmdbCast ?: it.cast,
                    tmdbDirector = cached.tmdbDirector ?: it.director,
                )
            }
        }
        // Loaded after the episodes are in the state, for the same reason as on the cache path.
        loadWatchHistory(seriesId)
    }

    /** Carga la película desde la caché o, si falta su ficha, desde el proveedor, y la guarda. */
    suspend fun loadVodDetail(vodId: Int) {
        val cached = cacheDao.getVod(vodId)
        // Unlike series, a cached movie detail has no age check and is used whenever detailCached
        // is set.
        if (cached != null && cached.detailCached) {
            // The stream URL depends on the container extension, which defaults to "mp4" when none
            // is cached.
            val vodStreamUrl = upstreamRepository.getVodStreamUrl(vodId, cached.containerExtension ?: "mp4")
            val genres = cached.genre?.split(",", "/", "|")?.map { it.trim() }?.filter { it.isNotBlank() }
                ?: emptyList()
            _uiState.update {
                it.copy(
                    isLoading = false,
                    cargado = true,
                    title = Regex("\\s*\\(\\d{4}\\)\\s*$").replace(cached.name, "").trim(),
                    year = cached.releaseDate?.take(4) ?: "",
                    genres = genres,
                    rating = cached.rating ?: "",
                    plot = cached.plot ?: "",
                    cast = cached.cast ?: "",
                    director = cached.director ?: "",
                    duration = cached.duration ?: "",
                    durationSecs = cached.durationSecs,
                    posterUrl = cached.movieImage ?: cached.streamIcon,
                    backdropUrl = cached.backdropUrl,
                    streamUrl = vodStreamUrl,
                    logoUrl = cached.tmdbLogoUrl ?: "",
                    tmdbBackdropUrl = cached.backdropUrl ?: "",
                )
            }
            return
        }
        // Provider failures propagate to loadDetail.
        val info = upstreamRepository.getVodInfo(vodId)
        // Removed only when nothing is cached and both name fields from the provider are blank.
        if (cached == null && info.info?.name.isNullOrBlank() && info.movieData?.name.isNullOrBlank()) {
            Log.w("DetailVM", "la pel\u00edcula $vodId ya no est\u00e1 en el cat\u00e1logo: la ficha se cierra")
            _uiState.update { it.copy(isLoading = false, retirado = true) }
            return
        }
        val data = info.info
        val movieData = info.movieData
        // Extension order: provider movie data, then cache, then "mp4".
        val containerExtension = movieData?.containerExtension ?: cached?.containerExtension ?: "mp4"
        val vodStreamUrl = upstreamRepository.getVodStreamUrl(vodId, containerExtension)
        val genres = data?.genre?.split(",", "/", "|")?.map { it.trim() }?.filter { it.isNotBlank() }
            ?: emptyList()
        _uiState.update {
            it.copy(
                isLoading = false,
                cargado = true,
                title = Regex("\\s*\\(\\d{4}\\)\\s*$").replace(data?.name ?: cached?.name ?: "", "").trim(),
                year = data?.releaseDate?.take(4) ?: "",
                genres = genres,
                rating = data?.rating ?: "",
                plot = data?.plot ?: "",
                cast = data?.cast ?: "",
                director = data?.director ?: "",
                duration = data?.duration ?: "",
                durationSecs = data?.durationSecs,
                posterUrl = data?.movieImage,
                backdropUrl = data?.backdropPath?.firstOrNull(),
                streamUrl = vodStreamUrl,
            )
        }
        // Only movies already in the cache are updated, and these fields take the provider values
        // even when they are null.
        if (cached != null) {
            cacheDao.insertVod(arrayOf(
                cached.copy(
                    genre = data?.genre,
                    plot = data?.plot,
                    cast = data?.cast,
                    director = data?.director,
                    releaseDate = data?.releaseDate,
                    duration = data?.duration,
                    durationSecs = data?.durationSecs,
                    rating = data?.rating,
                    backdropUrl = data?.backdropPath?.firstOrNull(),
                    movieImage = data?.movieImage,
                    tmdbId = data?.tmdbId,
                    detailCached = true,
                    cachedAt = System.currentTimeMillis(),
                )
            ))
        }
    }

    /**
     * Episodios vistos, novedades, progreso por episodio y el punto de recuperación
     * (temporada, episodio y tiempo restante) del último episodio visto.
     */
    suspend fun loadWatchHistory(seriesId: Int) {
        // Quita el prefijo "Serie - S01E02 - " del título de un episodio.
        fun cleanTitle(title: String): String {
            // Lazily strips everything up to the first " - SnnEnn - ": "Dark - S01E02 - Lies"
            // becomes "Lies". A result that would be blank keeps the original title.
            val limpio = Regex("^.*?\\s*-\\s*S\\d+E\\d+\\s*-\\s*").replace(title, "").trim()
            if (limpio.isBlank()) return title
            return limpio
        }

        // Any DAO failure abandons the remaining updates and is logged.
        try {
            // Runs before any history is read, so later queries see relocated ids; a failure here
            // is ignored.
            runCatching { reubicarEpisodios(seriesId) }
            val vistos = watchHistoryDao.getCompletedEpisodeIds(seriesId).toSet()
            // New-episode ids arrive as strings; non-numeric ones are dropped, and a failure
            // yields an empty set.
            val nuevos = runCatching {
                novedades.capitulosNuevos(seriesId).mapNotNull { it.toIntOrNull() }.toSet()
            }.getOrDefault(emptySet())
            // Called only after the new-episode set has been read; its failure is ignored.
            runCatching { novedades.alAbrirLaFicha(seriesId) }
            val historial = watchHistoryDao.getSeriesProgress(seriesId)
            // Fraction watched per unfinished episode: position 1_200_000 of 2_400_000 gives 0.5.
            // A duration of zero is excluded so nothing divides by zero.
            val progreso = historial
                .filter { it.durationMs > 0L && !it.completed }
                .associate { it.episodeId to it.positionMs.toFloat() / it.durationMs }
            val minutosRestantes = historial
                .filter { it.durationMs > 0L && !it.completed && it.positionMs > 0L }
                .associate {
                    // Rounds up and never goes below zero: 2_700_000 − 2_610_000 = 90_000 ms is
                    // 1.5 minutes, shown as 2. Episodes at position 0 are left out.
                    it.episodeId to ceil((it.durationMs - it.positionMs).coerceAtLeast(0L) / 60000.0).toInt()
                }
            _uiState.update {
                it.copy(
                    watchedEpisodeIds = vistos,
                    newEpisodeIds = nuevos,
                    episodeProgress = progreso,
                    episodeRemainingMinutes = minutosRestantes,
                )
            }
            // With no last-watched episode, the method returns before setting hasResumePoint, and
            // any previous resume fields stay.
            val ultimo = watchHistoryDao.getLastWatchedEpisode(seriesId) ?: return
            val state = _uiState.value
            var seasonNumber = ultimo.seasonNumber
            val episodeId = ultimo.episodeId
            var episodeTitle = ""
            val episodeIndex: Int
            val remainingMinutes: Int
            val positionMs: Long
            val durationMs: Long
            // For a finished episode, proposes the next one in its season: finishing the 3rd of 10
            // gives index 3. A last episode, or one not found in the list, moves to index 0 of the
            // next season in seasonNumbers. With no later season, the season is unchanged and the
            // title stays empty.
            if (ultimo.completed) {
                // Visto entero: se propone el siguiente episodio, o el primero de la siguiente temporada
                val episodios = state.episodes[seasonNumber.toString()] ?: emptyList()
                val actual = episodios.indexOfFirst { it.id?.toIntOrNull() == episodeId }
                if (actual >= 0 && actual < episodios.size - 1) {
                    episodeIndex = actual + 1
                    val episode = episodios[episodeIndex]
                    episodeTitle = cleanTitle(
                        episode.title ?: episode.info?.name ?: "Episodio " + episode.episodeNum
                    )
                } else {
                    val temporada = state.seasonNumbers.indexOf(seasonNumber)
                    if (temporada >= 0 && temporada < state.seasonNumbers.size - 1) {
                        seasonNumber = state.seasonNumbers[temporada + 1]
                        val siguientes = state.episodes[seasonNumber.toString()] ?: emptyList()
                        if (siguientes.isNotEmpty()) {
                            val episode = siguientes[0]
                            episodeTitle = cleanTitle(
                                episode.title ?: episode.info?.name ?: "Episodio " + episode.episodeNum
                            )
                        }
                    }
                    episodeIndex = 0
                }
                // A proposed episode has not been started, so it gets no time or position.
                remainingMinutes = 0
                positionMs = 0L
                durationMs = 0L
            } else {
                val episodios = state.episodes[seasonNumber.toString()] ?: emptyList()
                val actual = episodios.indexOfFirst { it.id?.toIntOrNull() == episodeId }
                // An unfinished episode stays selected; if its id is no longer in the list, the
                // first episode is used.
                episodeIndex = if (actual >= 0) actual else 0
                val episode = episodios.getOrNull(episodeIndex)
                if (episode != null) {
                    episodeTitle = cleanTitle(
                        episode.title ?: episode.info?.name ?: "Episodio " + episode.episodeNum
                    )
                }
                // Truncates instead of rounding up: 90_000 ms remaining gives 1 minute here, but 2
                // in episodeRemainingMinutes.
                remainingMinutes = ((ultimo.durationMs - ultimo.positionMs) / 60000).toInt()
                positionMs = ultimo.positionMs
                durationMs = ultimo.durationMs
            }
            _uiState.update {
                // hasResumePoint becomes true whenever a last-watched row exists, even when no
                // episode title could be found.
                it.copy(
                    resumeSeason = seasonNumber,
                    resumeEpisodeIndex = episodeIndex,
                    resumeEpisodeTitle = episodeTitle,
                    resumeRemainingMinutes = remainingMinutes,
                    hasResumePoint = true,
                    resumePositionMs = positionMs,
                    resumeDurationMs = durationMs,
                )
            }
        } catch (e: java.util.concurrent.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("DetailVM", "historial de la serie $seriesId ilegible: " + e.javaClass.simpleName)
            Telemetry.logError("ficha.historial_serie", e.javaClass.simpleName)
        }
    }

    /**
     * Recoloca los episodios del historial cuyo id ha cambiado en el proveedor,
     * emparejándolos por temporada y número.
     */
    suspend fun reubicarEpisodios(seriesId: Int) {
        // Reduces each history row to its id, season and episode number, which is all the matching
        // needs.
        val historial = watchHistoryDao.getSeriesProgress(seriesId).map {
            EpisodiosReubicados.EnElHistorial(it.episodeId, it.seasonNumber, it.episodeNumber)
        }
        // Matches against the episodes currently in `_uiState`, so it only finds moves after a
        // series load has filled them.
        val movimientos = EpisodiosReubicados.movimientos(historial, _uiState.value.episodes)
        // Each move rewrites one history row from the old episode id to the new one.
        for (movimiento in movimientos) {
            watchHistoryDao.moverEpisodio(seriesId, movimiento.viejo, movimiento.nuevo)
        }
        if (movimientos.isNotEmpty()) {
            Log.w(
                "ETV_DETALLE",
                "serie $seriesId: ${movimientos.size} episodio(s) del historial recolocados por temporada y n\u00famero"
            )
            // A telemetry failure is ignored so it cannot undo the moves already applied.
            runCatching { Telemetry.logAction("seguir_viendo:episodios_recolocados") }
        }
    }

    /**
     * Cancels the previous episode retry before starting a new one. If a reload inside this job
     * again finds no seasons, it calls back here and cancels the running job itself in favour of a
     * fresh one.
     */
    private fun vigilarEpisodios(seriesId: Int) {
        vigilanciaDeEpisodios?.cancel()
        val vigilante = ScreenRecovery("ficha.sin_episodios")
        vigilanciaDeEpisodios = viewModelScope.launch {
            // The block returns true only once loadSeriesDetail finishes without throwing.
            vigilante.retryWithBackoff { loadSeriesDetail(seriesId); true }
        }
    }

    /**
     * Anything other than "vod" is retried as a series. A successful retry does not reload the
     * continue state.
     */
    fun vigilarLaFicha(id: Int, tipo: String) {
        vigilanciaDeLaFicha?.cancel()
        val vigilante = ScreenRecovery(PantallaDeError.FICHA_NO_SE_HA_PODIDO_CARGAR.id)
        vigilanciaDeLaFicha = viewModelScope.launch {
            vigilante.retryWithBackoff {
                if (tipo == "vod") loadVodDetail(id) else loadSeriesDetail(id)
                true
            }
        }
    }

    /** Botón de "Seguir viendo": mete o saca el título de la lista. */
    fun alternarContinuar() {
        // Does nothing before loadDetail has set an id and type.
        if (contentType.isNotBlank() && contentId > 0) {
            viewModelScope.launch {
                try {
                    // The current state decides the direction: a title in the list is written as
                    // "hidden", and one not in it as "saved".
                    val quitar = _uiState.value.enContinuar
                    continueListDao.upsert(ContinueListEntity(contentId.toString(), contentType, if (quitar) "hidden" else "saved"))
                    // Reread after the write, so the button shows the stored result rather than an
                    // assumed one.
                    cargarEstadoContinuar(contentId, contentType)
                    Log.w("DetailVM", "Continuar viendo: " + (if (quitar) "quitado" else "guardado") + " " + contentType + "/" + contentId)
                } catch (e: Exception) {
                    Log.w("DetailVM", "Continuar viendo: no se pudo alternar: " + e.javaClass.simpleName)
                }
            }
        }
    }

    /**
     * Builds the episode URL through the repository without suspending.
     */
    fun getSeriesStreamUrl(episodeId: Int, extension: String): String =
        upstreamRepository.getSeriesStreamUrl(episodeId, extension)

    /**
     * Sets the id and type before anything else, because the history collector, anotarEnPantalla
     * and reintentar read them. Types other than "vod" and "series" load nothing.
     */
    fun loadDetail(contentId: Int, contentType: String) {
        this.contentId = contentId
        this.contentType = contentType
        anotarEnPantalla()
        viewModelScope.launch {
            // Clears any old error and shows loading; other fields keep their previous values
            // until the load replaces them.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                when (contentType) {
                    "vod" -> loadVodDetail(contentId)
                    "series" -> loadSeriesDetail(contentId)
                }
            } catch (e: java.util.concurrent.CancellationException) {
                throw e
            } catch (e: Exception) {
                // La ficha no se pudo cargar: se enseña el error y el vigilante la reintenta.
                _uiState.update { it.copy(isLoading = false, error = e.javaClass.simpleName) }
                vigilarLaFicha(contentId, contentType)
                return@launch
            }
            // Reached only after a load that did not throw; the continue state is then read for
            // the same id and type.
            cargarEstadoContinuar(contentId, contentType)
        }
    }

    override fun onCleared() {
        // Removes this screen's entry using the same owner object it was registered with.
        FichasEnPantalla.quitar(duenoEnPantalla)
        super.onCleared()
    }

    /**
     * Repeats the last loadDetail call; before the first one, it does nothing.
     */
    fun reintentar() {
        if (contentId > 0 && contentType.isNotBlank()) loadDetail(contentId, contentType)
    }
}

package com.dorvivik.feature.home


import android.content.Context
import android.os.SystemClock
import android.support.v4.media.session.c_2
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.boot.FirstBootGate
import app.boot.SyncTarget
import app.changelog.FileCacheStore
import app.classification.PlaybackProgress
import app.classification.SavedItem
import app.classification.pickRandomUnfiltered
import app.devicekey.SecureStore
import app.devicekey.SessionTokenProvider
import app.devicekey.UpstreamConfigLoader
import app.flow.TmdbPreloadLauncher
import app.flow.UserPreferences
import app.flow.watchTimeDataStore
import app.classification.Section
import app.home.state.DocumentalItem
import app.home.state.FlashCineItem
import app.home.state.HoleSize
import app.home.state.HomeStartupLambda
import app.home.state.HomeViewModelLoader
import app.home.state.loadHomeStartup
import app.home.state.HoleStyles
import app.home.state.HomeTitleItem
import app.home.state.HomeUiState
import app.home.state.JustStartedItem
import app.home.state.SeguirViendoItem
import app.retry.ScreenRecovery
import app.schedule.PortadaStore
import app.searchhistory.AdultContentFilter
import app.settings2.UserSettingsRepository
import app.telemetry.Telemetry
import servicio.textoDelServicioDe as flujoDelTextoDelServicio
import vpn.VpnRepository
import coil.Coil
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.dorvivik.core.model.UpstreamCategory
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.BackgroundCatalogCacher
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.DiscoveryRepository
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RecuentoDelCatalogo
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.accountinfo.Expiry
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.broadcasts.BroadcastRepository
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import com.dorvivik.core.network.tmdb.LogoYFondoDeTmdb
import com.dorvivik.core.network.weather.WeatherRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import schedule.Broadcast
import sections.HomeSection

@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    val upstreamRepository: UpstreamRepository,
    val vpnRepository: VpnRepository,
    private val userPrefs: UserPreferences,
    val credentialsProvider: UpstreamConfigLoader,
    val cacheDao: CatalogCacheDao,
    private val discovery: DiscoveryRepository,
    private val watchHistoryDao: WatchHistoryDao,
    val backgroundSyncManager: BackgroundSyncManager,
    val clasificacion: ClasificacionDelCatalogo,
    val catalogCacher: BackgroundCatalogCacher,
    val tmdbPreloadLauncher: TmdbPreloadLauncher,
    val accountInfoRepository: AccountInfoRepository,
    val devicesRepository: DevicesRepository,
    private val broadcastRepository: BroadcastRepository,
    private val secureStore: SecureStore,
    private val sessionTokenProvider: SessionTokenProvider,
    val weatherRepository: WeatherRepository,
    val userSettingsRepository: UserSettingsRepository,
    private val continueListDao: ContinueListDao,
    private val novedades: SeriesConNovedades,
    private val portadaGuardada: PortadaStore,
    private val logoYFondo: LogoYFondoDeTmdb,
    val novedadesDeVersion: FileCacheStore,
    private val memoriaDeCopias: MemoriaDeCopias,
    private val recuentoDelCatalogo: RecuentoDelCatalogo,
    private val renovacion: RenovacionRepository,
) : ViewModel() {

    private var sincronizacion: Job? = null
    private var vigilanciaDelInicio: Job? = null
    var vigilanciaDelServicio: Job? = null

    /**
     * This is null until the IO load in init completes, and also when pendientes() itself yields
     * null.
     */
    val _novedadesPendientes = MutableStateFlow<Long?>(null)
    val novedadesPendientes: StateFlow<Long?> = _novedadesPendientes.asStateFlow()

    val avisoDeRenovacion = renovacion.avisoAlAbrir

    // Momento de creación del modelo, en tiempo de reloj monótono.
    private val nacioEn = SystemClock.elapsedRealtime()

    /**
     * These are concurrent collections, so they can be read and written from coroutines running on
     * different dispatchers without extra locking.
     */
    private val tmdbDelInicio = ConcurrentHashMap<String, Pair<String?, String?>>()
    private val pidiendoTmdb: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val weatherSnapshot = weatherRepository.current
    val weatherEnabledFlow = userSettingsRepository.isWeatherWidgetVisible

    /**
     * WhileSubscribed(5_000) keeps the upstream collection alive for 5 seconds after the last
     * collector leaves. A short gap, such as a configuration change, therefore does not restart
     * it. Collectors see null until the first text arrives.
     */
    val textoDelServicio: StateFlow<String?> = flujoDelTextoDelServicio(userSettingsRepository)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * The arguments are positional, so their order must match the HomeUiState constructor exactly.
     * Adding or reordering a field there means updating this list.
     */
    val _uiState = MutableStateFlow(
        HomeUiState(
            true, null, "", "", false, false, Expiry.Unknown, Int.MAX_VALUE, null,
            emptyList(), emptyMap(), emptyList(), emptyList(), null, false, null, null, null,
            emptyList(), null, emptyList(), emptyList(), null, null, null, null, null, emptyList(),
        )
    )
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    var allLiveCategories: List<UpstreamCategory> = emptyList()
    var allVodCategories: List<UpstreamCategory> = emptyList()
    var allSeriesCategories: List<UpstreamCategory> = emptyList()
    var excludedLiveCategoryIds: Set<String> = emptySet()
    var excludedVodCategoryIds: Set<String> = emptySet()
    var excludedSeriesCategoryIds: Set<String> = emptySet()
    // Before init: the start's loads, launched there, set them.
    private var candidatosPeli: List<VodCacheEntity> = emptyList()
    private var candidatosSerie: List<SeriesCacheEntity> = emptyList()

    init {
        // This runs on the main dispatcher and is independent of the other init work. A failure
        // here never blocks the rest of startup.
        viewModelScope.launch {
            try {
                renovacion.leerElPanel()
            } catch (_: Exception) {
                // El aviso de renovación es opcional: si algo va mal, la app
                // sigue abriéndose con normalidad.
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Novedades de la versión instalada que aún no se han mostrado.
            _novedadesPendientes.value = novedadesDeVersion.pendientes()
        }
        // Siembra la portada guardada para que el primer frame del inicio ya
        // la muestre, y precarga sus imágenes.
        portadaGuardada.load()?.let { (portada, esSerie) ->
            _uiState.update { it.copy(portada = portada, portadaEsSerie = esSerie) }
            precargarImagenesDe(portada, soloADisco = false)
        }
        // The classification and copy-memory loads are started separately, so neither one waits
        // for the other.
        viewModelScope.launch(Dispatchers.IO) {
            clasificacion.clasificarDetras("inicio")
        }
        viewModelScope.launch {
            memoriaDeCopias.cargar()
        }
        observeVpn()
        observeAccountInfo()
        cargarDispositivosDelMenu()
        viewModelScope.launch {
            tmdbPreloadLauncher.precargar()
        }
        loadProfileInfo()
        cargarElInicio()
        launchBackgroundSync()
        vigilarCifras()
        viewModelScope.launch(Dispatchers.IO) {
            catalogCacher.startBackgroundCaching()
        }
        ensureWeatherSnapshotFresh()
        reanimarEntreSeccionesSiHaceFalta()
        vigilarElServicio()
        // La portada y los destacados, completados con TMDB cada vez que cambian.
        viewModelScope.launch { HomeViewModelLoader(this@HomeViewModel, 2).run() }
    }

    // Carga las cifras del catálogo en el estado y devuelve cuándo caducan;
    // si falla, las borra del estado y devuelve null.
    suspend fun cargarCifras(): Long? {
        try {
            // Figures and their expiry come from a single call, so the three counts in the state
            // always belong to the same snapshot.
            val cifras = recuentoDelCatalogo.cifras()
            _uiState.update {
                it.copy(cuantosCanales = cifras.canales, cuantasPeliculas = cifras.peliculas, cuantasSeries = cifras.series)
            }
            return cifras.caducaEn
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // On failure the figures are cleared rather than left stale, and the null return tells
            // the caller there is no expiry to schedule against.
            _uiState.update { it.copy(cuantosCanales = null, cuantasPeliculas = null, cuantasSeries = null) }
            return null
        }
    }

    /**
     * This is public so the menu can refresh on demand. Each call launches its own IO refresh, and
     * overlapping calls are not merged.
     */
    fun cargarDispositivosDelMenu() {
        viewModelScope.launch(Dispatchers.IO) {
            HomeViewModelLoader(this@HomeViewModel, 6).run()
        }
    }

    suspend fun cargarProgramas(canales: List<UpstreamLiveStream>) {
        if (upstreamRepository.currentCredentials == null) return

        // Seconds, to match the program start and end values.
        val ahora = System.currentTimeMillis() / 1000
        // The skip test reads this snapshot, not the accumulated map.
        val actuales = _uiState.value.programas
        val acumulado = actuales.toMutableMap()

        suspend fun publicarAcumulado() {
            _uiState.update { it.copy(programas = acumulado.toMap()) }
        }

        // Index 4 is checked before the null-id skip, so the pause comes after the first four
        // channels even if some lacked an id. With fewer than five channels it never waits.
        canales.forEachIndexed { indice, canal ->
            // Al llegar al quinto canal se publica lo acumulado y se espera
            // el turno de la guía de la fila antes de seguir pidiendo EPG.
            if (indice == 4) {
                publicarAcumulado()
                FirstBootGate.waitTurn(SyncTarget.GUIA_DE_LA_FILA)
            }

            val streamId = canal.streamId ?: return@forEachIndexed
            val programasExistentes = actuales[streamId]
            val tieneEmitiendoAhora = programasExistentes?.any { programa ->
                programa.start <= ahora && ahora < programa.end
            } == true

            // A channel with a program airing now keeps its current list and makes no request.
            if (tieneEmitiendoAhora) {
                return@forEachIndexed
            }

            val entries = try {
                upstreamRepository.getShortEpg(streamId).epgListings.orEmpty()
                    .mapNotNull { entry ->
                        val start = entry.startTimestamp
                        val end = entry.stopTimestamp
                        if (start == null || end == null) {
                            null
                        } else {
                            Broadcast(
                                title = entry.title.orEmpty(),
                                start = start,
                                end = end,
                            )
                        }
                    }
            } catch (_: Exception) {
                // A failed request stores an empty list, replacing that channel's programs.
                emptyList()
            }
            acumulado[streamId] = entries
        }

        _uiState.update { it.copy(programas = acumulado) }
    }

    // Completa los campos faltantes de un item contra TMDB. Una sola petición por item
    // (pidiendoTmdb); si ya está en tmdbDelInicio se aplica directo.
    private fun completar(
        t: HomeTitleItem?,
        campo: (HomeUiState) -> HomeTitleItem?,
        hueco: HoleSize,
        poner: (HomeUiState, HomeTitleItem?) -> HomeUiState,
    ) {
        if (t == null) return
        // Returns only when both images are present. A missing logo or a missing background alone
        // still triggers completion.
        if (!t.logo.isNullOrBlank() && !t.background.isNullOrBlank()) return

        // Aplica las imágenes solo si el campo sigue mostrando el mismo item.
        fun ponerSiSigue(backdrop: String?, logo: String?) {
            // The item is re-read from the current state inside update, so a retried update also
            // checks against the latest value. A tile swapped for another item meanwhile is left
            // untouched.
            _uiState.update { s ->
                val cur = campo(s)
                if (cur != null && cur.id == t.id && cur.type == t.type) {
                    poner(s, cur.copy(background = cur.background.takeUnless { it.isNullOrBlank() } ?: backdrop, logo = cur.logo.takeUnless { it.isNullOrBlank() } ?: logo))
                } else s
            }
        }

        // Clave tipo:id (algunos items comparten el mismo id entre tipos).
        val tipo = t.type
        val ct = "$tipo:${t.id}"
        val memo = tmdbDelInicio[ct]
        if (memo != null) { ponerSiSigue(memo.first, memo.second); return }
        // add() returns false when the key is already present, so only one lookup runs at a time
        // for a key; it is released when the lookup ends, so a failed one is tried again.
        if (!pidiendoTmdb.add(ct)) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                FirstBootGate.waitUntilReady()
                val (logo, fondo) = logoYFondoDe(t)
                // An answer without images is cached as a pair of nulls and applied from the cache.
                tmdbDelInicio[ct] = Pair(fondo, logo)
                val conTmdb = t.copy(background = t.background.takeUnless { it.isNullOrBlank() } ?: fondo, logo = t.logo.takeUnless { it.isNullOrBlank() } ?: logo)
                // The images are loaded at the hole's size before the item shows them.
                if (conTmdb != t) {
                    esperarImagenes(conTmdb, hueco)
                    ponerSiSigue(fondo, logo)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("HomeVM", "inicio sin TMDB: ${e.javaClass.simpleName}")
            } finally {
                pidiendoTmdb.remove(ct)
            }
        }
    }

    /**
     * "Seguir viendo": cruza el historial local y la lista guardada con el caché del
     * catálogo; si un título ya no está en el caché, sale de la memoria de copias.
     */
    suspend fun cargarSeguirViendo() {
        // Failure here is ignored so the row is still built from the stored history.
        runCatching { novedades.recalcular() }
        try {
            val items = mutableListOf<Pair<Long, SeguirViendoItem>>()
            for (tipo in listOf("vod", "series")) {
                val progs = watchHistoryDao.getUnfinished(tipo).map {
                    PlaybackProgress(it.contentId, it.contentType, it.positionMs, it.durationMs,
                        it.completed, it.lastWatchedAt, it.episodeId, it.seasonNumber, it.episodeNumber)
                }
                val saved = continueListDao.getSaved(tipo)
                    .mapNotNull { s -> s.contentId.toIntOrNull()?.let { SavedItem(it, s.updatedAt, s.contentType) } }
                val hidden = continueListDao.getHiddenIds(tipo)
                    .mapNotNull { it.toIntOrNull() }.toSet()

                // Candidatos de la fila, hasta 20 por tipo.
                val candidatos = c_2.v(tipo, progs, saved, hidden) { true }
                    .take(20)

                for (c in candidatos) {
                    // Si el título cayó del caché pero sigue en la memoria de copias, sale de ahí.
                    val u = memoriaDeCopias.retirado(tipo, c.contentId)
                    if (u != null) {
                        // The memory copy is used only when the catalog cache lacks the title. If
                        // the title is cached, the normal path below handles it.
                        val enCache = if (tipo == "vod") cacheDao.getVod(c.contentId) else cacheDao.getSeries(c.contentId)
                        if (enCache == null) {
                            items += c.orden to SeguirViendoItem(
                                u.id, tipo, limpiarNombre(u.titulo), u.caratula,
                                c.progressFraction(), c.progressLabel(), noDisponible = true)
                            continue
                        }
                    }
                    if (tipo == "vod") {
                        // Titles found in neither the cache nor the memory copy are skipped.
                        val v = cacheDao.getVod(c.contentId) ?: continue
                        if (Section.findByName(v.seccion) == Section.ADULTO) continue
                        items += c.orden to SeguirViendoItem(
                            v.vodId, "vod", limpiarNombre(v.name),
                            v.movieImage ?: v.streamIcon,
                            c.progressFraction(), c.progressLabel(), noDisponible = false)
                    } else {
                        val s = cacheDao.getSeries(c.contentId) ?: continue
                        if (Section.findByName(s.seccion) == Section.ADULTO) continue
                        items += c.orden to SeguirViendoItem(
                            s.seriesId, "series", limpiarNombre(s.name), s.cover,
                            c.progressFraction(), c.progressLabel(), noDisponible = false)
                    }
                }
            }
            // Both types are merged and ranked by order, newest first. For example, 20 vod plus 15
            // series gives 35 entries, and only the top 20 are kept.
            val lista = items.sortedByDescending { it.first }.map { it.second }.take(20)
            _uiState.update { it.copy(seguirViendo = lista) }
        } catch (ce: Exception) {
            Log.w("HomeVM", "Seguir viendo no se pudo construir: ${ce::class.java.simpleName}")
        }
    }

    /** Completa la portada y los destacados del inicio, cada uno con el hueco que le toca. */
    fun completarDelInicio() {
        val st = _uiState.value
        completar(st.portada, { it.portada }, HoleStyles.LARGE_HOLE, { s, t -> s.copy(portada = t) })
        val hueco = HoleStyles.SMALL_HOLE
        completar(st.paraHoyFlash, { it.paraHoyFlash }, hueco, { s, t -> s.copy(paraHoyFlash = t) })
        completar(st.paraHoySerie, { it.paraHoySerie }, hueco, { s, t -> s.copy(paraHoySerie = t) })
        completar(st.paraHoyDocumental, { it.paraHoyDocumental }, hueco, { s, t -> s.copy(paraHoyDocumental = t) })
        completar(st.paraHoyProgramaTv, { it.paraHoyProgramaTv }, hueco, { s, t -> s.copy(paraHoyProgramaTv = t) })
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
            // Any refresh failure is swallowed so the home screen is unaffected.
            HomeViewModelLoader(this@HomeViewModel, 7).run()
        }
    }

    /** Espera, como mucho 4 s, a que Coil cargue la imagen de [t] al tamaño de su [hueco]. */
    suspend fun esperarImagenes(t: HomeTitleItem, hueco: HoleSize): coil.request.ImageResult? {
        val loader = Coil.imageLoader(context)
        // Null only when four seconds pass; a failed load still returns a result.
        return withTimeoutOrNull(4000L) {
            val request = ImageRequest.Builder(context)
                .data(t.background)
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
        val prefs = context.watchTimeDataStore.data.first()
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

    private fun launchBackgroundSync() {
        sincronizacion = viewModelScope.launch(Dispatchers.IO) {
            HomeViewModelLoader(this@HomeViewModel, 8).run()
        }
    }

    // Primer pintado del inicio (canales más vistos) y, aparte, cada sección.
    private fun cargarElInicio() {
        viewModelScope.launch(Dispatchers.IO) { loadHomeStartup(this@HomeViewModel) }
        // Runs in order on the IO dispatcher. Each loader swallows its own exceptions, so a
        // documentary failure still lets Flash Cine load.
        viewModelScope.launch(Dispatchers.IO) {
            loadDocumentary()
            loadFlashCine()
        }
        // Portada, recomendaciones, programa TV, comienzos recientes y «Seguir viendo».
        for (kind in listOf(12, 14, 15, 17, 9, 5)) {
            viewModelScope.launch(Dispatchers.IO) { HomeViewModelLoader(this@HomeViewModel, kind).run() }
        }
    }

    // Shows a documentary movie, or a documentary series when there is no movie.
    // The name loses a trailing "(yyyy)" year.
    suspend fun loadDocumentary() {
        // Any exception leaves the state unchanged, so if the movie lookup throws, the series
        // lookup is never tried.
        try {
            val doc = discovery.documentaryVod()
            if (doc != null) {
                // update copies onto the latest state, so other fields set concurrently are kept.
                _uiState.update {
                    // "Planeta Tierra (2006)" becomes "Planeta Tierra". A missing rating falls
                    // back to rating5Based, so 4.0 becomes "4.0".
                    it.copy(documentary = DocumentalItem(doc.vodId, "vod",
                        Regex("\\s*\\(\\d{4}\\)\\s*$").replace(doc.name ?: "", "").trim(),
                        doc.rating ?: doc.rating5Based?.let { r -> "%.1f".format(r) } ?: "",
                        doc.genre?.split(",")?.map { g -> g.trim() }?.take(2)?.joinToString(", ") ?: "",
                        doc.movieImage ?: doc.streamIcon), paraHoyDocumental = tituloDe(doc))
                }
                // Returning here means a found documentary movie is never replaced by a series.
                return
            }
            val docSeries = discovery.documentarySeries()
            if (docSeries != null) {
                _uiState.update {
                    it.copy(documentary = DocumentalItem(docSeries.seriesId, "series",
                        Regex("\\s*\\(\\d{4}\\)\\s*$").replace(docSeries.name ?: "", "").trim(),
                        docSeries.rating ?: docSeries.rating5Based?.let { r -> "%.1f".format(r) } ?: "",
                        docSeries.genre?.split(",")?.map { g -> g.trim() }?.take(2)?.joinToString(", ") ?: "",
                        docSeries.cover), paraHoyDocumental = tituloDe(docSeries))
                }
            }
        } catch (_: Exception) {}
    }

    // Flash Cine: the first candidate with artwork that is not a documentary.
    // Without such a movie, or when its cleaned name is blank, the state is left unchanged.
    suspend fun loadFlashCine() {
        try {
            val shortGenuine = cacheDao.countShortMovies90()
            val shortFallback = cacheDao.countShortMovies100()
            val missingDuration = cacheDao.countVodsWithoutDuration()
            val candidates = discovery.flashCineCandidates(excludedVodCategoryIds)
                .filterNot {
                    // This is a case-insensitive substring match: "Documentary, Nature" is
                    // excluded, and a null genre is kept.
                    it.genre?.lowercase()?.let { g ->
                        "documental" in g || "documentary" in g
                    } == true
                }
            val movie = candidates.firstOrNull {
                // Either image is enough here. The poster below prefers movieImage.
                !it.movieImage.isNullOrBlank() || !it.streamIcon.isNullOrBlank()
            } ?: return
            val titulo = Regex("\\s*\\(\\d{4}\\)\\s*$").replace(movie.name ?: "", "").trim()
            if (titulo.isBlank()) return
            // Integer division truncates: 5430 s gives 90 min, and a missing duration gives 0.
            val runtime = ((movie.durationSecs) ?: 0) / 60

            // Genres split on ",", "/" or "|" with blanks dropped, so "Action/ |Thriller/Crime"
            // becomes "Action, Thriller".
            _uiState.update {
                it.copy(
                    flashCine = FlashCineItem(
                        vodId = movie.vodId,
                        title = titulo,
                        rating = movie.rating ?: movie.rating5Based?.let { r -> "%.1f".format(r) } ?: "",
                        year = movie.releaseDate?.take(4) ?: "",
                        genres = movie.genre?.split(",", "/", "|")
                            ?.map { g -> g.trim() }
                            ?.filter { g -> g.isNotBlank() }
                            ?.take(2)
                            ?.joinToString(", ") ?: "",
                        durationMinutes = runtime,
                        posterUrl = movie.movieImage ?: movie.streamIcon,
                        containerExtension = movie.containerExtension
                    ),
                    paraHoyFlash = tituloDe(movie)
                )
            }
        } catch (_: Exception) {}
    }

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
                if (AdultContentFilter.containsAdultTerm(categoria)) return@mapNotNull null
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
            _uiState.update { it.copy(justStartedItems = comienzos) }
        } catch (e: Exception) {
            // Only the exception class name is logged and reported, and the strip keeps its
            // previous value.
            Log.w("HomeVM", "Comienzos recientes no se pudo construir: ".plus(e.javaClass.simpleName))
            Telemetry.logError("home.comienzos_recientes", e.javaClass.simpleName)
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
            _uiState.update { it.copy(paraHoyProgramaTv = titulo) }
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
                    estado.copy(paraHoySerie = serie?.let { tituloDe(it) })
                } else {
                    val portada = peli?.let { tituloDe(it) } ?: serie?.let { tituloDe(it) }
                    estado.copy(
                        portada = portada,
                        portadaEsSerie = peli == null && serie != null,
                        paraHoySerie = serie?.let { tituloDe(it) },
                    )
                }
            }
            prepararLaSiguientePortada()
        } catch (e: Exception) {
            // Sin candidatos la portada se queda como estaba.
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Recomendaciones (Películas + Series)
    // ─────────────────────────────────────────────────────────────────────────

    suspend fun loadRecommendedMovies() {
        try {
            // Excluded categories are added to the adult ones, so neither weighs in the genre signal.
            val adultIds = discovery.adultVodCategoryIds() + excludedVodCategoryIds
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
                addUnique(discovery.discoveryVodFallback(limit = 15, extra = excludedVodCategoryIds), 10)
            // An empty result keeps the previous list instead of clearing it. Any exception also
            // leaves the state unchanged.
            if (out.isNotEmpty())
                _uiState.update { it.copy(recommendedMovies = out.take(10)) }

        } catch (_: Exception) {}
    }

    suspend fun loadRecommendedSeries() {
        try {
            val adultIds = discovery.adultSeriesCategoryIds() + excludedSeriesCategoryIds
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
                addUnique(discovery.discoverySeriesFallback(limit = 15, extra = excludedSeriesCategoryIds), 10)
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

    // La caducidad de la cuenta, en el estado a cada cambio.
    private fun observeAccountInfo() {
        viewModelScope.launch { HomeViewModelLoader(this@HomeViewModel, 18).run() }
    }

    // Si el túnel está conectado, en el estado a cada cambio.
    private fun observeVpn() {
        viewModelScope.launch { HomeViewModelLoader(this@HomeViewModel, 19).run() }
    }

    /**
     * Precarga las imágenes del item a 1220x686.
     * Con [soloADisco] solo se guardan en disco, sin ocupar la caché en memoria.
     */
    private fun precargarImagenesDe(item: HomeTitleItem, soloADisco: Boolean = true) {
        val loader = context.imageLoader
        // A null hero URL or logo is skipped.
        listOfNotNull(item.background, item.logo).forEach { url ->
            // por imagen, sin tumbar el resto
            runCatching {
                loader.enqueue(
                    ImageRequest.Builder(context)
                        .data(url)
                        .size(1220, 686)
                        .apply {
                            // When false, the request keeps the loader's default cache policies.
                            if (soloADisco) {
                                memoryCachePolicy(CachePolicy.DISABLED)
                                diskCachePolicy(CachePolicy.ENABLED)
                            }
                        }
                        .build()
                )
            }
        }
    }

    /** Elige al azar la próxima portada (primero cine, luego series), evitando repetir
     *  la actual si hay alternativa, y la guarda. */
    private fun prepararLaSiguientePortada() {
        val duplicada = _uiState.value.portada?.id
        val elegirPeli = { it: List<VodCacheEntity> ->
            pickRandomUnfiltered(it) { v -> AdultContentFilter.isAdultText(v.genre) }
        }
        val elegirSerie = { it: List<SeriesCacheEntity> ->
            pickRandomUnfiltered(it) { s -> AdultContentFilter.isAdultText(s.genre) }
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

    // Completa con TMDB el logo y el fondo de la próxima portada y la vuelve a guardar.
    // Solo si la guardada sigue siendo esa misma: una respuesta tardía de otra portada se descarta.
    private suspend fun prepararPortadaDeCine(t: HomeTitleItem) {
        try {
            val (logo, fondo) = logoYFondoDe(t)
            val completa = t.copy(
                logo = t.logo.takeUnless { it.isNullOrBlank() } ?: logo,
                background = t.background.takeUnless { it.isNullOrBlank() } ?: fondo,
            )
            val guardada = portadaGuardada.load()?.first
            if (completa != t && guardada != null && guardada.id == t.id && guardada.type == t.type) {
                portadaGuardada.save(completa)
                precargarImagenesDe(completa)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("HomeVM", "portada siguiente sin TMDB: " + e.javaClass.simpleName)
        }
    }

    // ── Limpieza del Inicio ────────────────────────────────────────────────────
    //
    // Una tarjeta cuyo contenido ya no está en el catálogo no puede abrir nada.
    // Se comprueba contra la caché local, sin pedir nada más al servidor.

    /** Relee el catálogo y se quita del Inicio lo que ya no está dentro.
     *  Cae en silencio si la caché falla: la lista se queda como estaba. */
    suspend fun quitarDelInicioLoQueYaNoEsta() {
        try {
            // Every field written in update below comes from this one snapshot, not from the state
            // current at update time.
            val estado = _uiState.value
            val portada = titulo(estado.portada)
            val flash = titulo(estado.paraHoyFlash)
            val documental = titulo(estado.paraHoyDocumental)
            val serie = titulo(estado.paraHoySerie)
            val tvProgramada = titulo(estado.paraHoyProgramaTv)
            // Checked directly by vodId, with no type to branch on.
            val flashCine = estado.flashCine?.takeIf { cacheDao.getVod(it.vodId) != null }
            val dia = estado.documentary?.takeUnless { fuera(it.type, it.id) }
            val peliculas = estado.recommendedMovies.filter { cacheDao.getVod(it.vodId) != null }
            val mediometrajes = estado.recommendedSeries.filter { cacheDao.getSeries(it.seriesId) != null }

            // Filtering only ever removes entries, so equal sizes mean nothing was dropped. The
            // single titles compare equal because titulo returns the same item or null.
            val sigueIgual = portada == estado.portada &&
                flash == estado.paraHoyFlash &&
                documental == estado.paraHoyDocumental &&
                serie == estado.paraHoySerie &&
                tvProgramada == estado.paraHoyProgramaTv &&
                flashCine == estado.flashCine &&
                dia == estado.documentary &&
                peliculas.size == estado.recommendedMovies.size &&
                mediometrajes.size == estado.recommendedSeries.size
            // Nothing left the catalog, so the state is not rewritten and no log is written.
            if (sigueIgual) return

            Log.w("HomeVM", "fuera del Inicio lo que ha salido del catálogo")
            _uiState.update {
                it.copy(
                    portada = portada,
                    paraHoyFlash = flash,
                    paraHoyDocumental = documental,
                    paraHoySerie = serie,
                    paraHoyProgramaTv = tvProgramada,
                    flashCine = flashCine,
                    recommendedMovies = peliculas,
                    recommendedSeries = mediometrajes,
                    documentary = dia,
                )
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate so the calling coroutine actually stops; the general
            // catch below would otherwise swallow it and leave the list unchanged.
            throw e
        } catch (e: Exception) {
            // la lista se queda como estaba
        }
    }


    // A cada aviso de arranque se quita lo que salió del catálogo y se recarga lo que falta.
    private fun reanimarEntreSeccionesSiHaceFalta() {
        viewModelScope.launch(Dispatchers.IO) { HomeViewModelLoader(this@HomeViewModel, 4).run() }
    }

    // Refresca el aviso de renovación, que avisa cuando queda poco servicio.
    private suspend fun avisarSiPocoServicio() {
        try {
            renovacion.leerElPanel()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }
    }

    // Reintenta la carga del inicio mientras siga con error, con las esperas del vigilante.
    private suspend fun supervisarInicio(vigilante: ScreenRecovery) {
        vigilante.retryWithBackoff {
            kotlinx.coroutines.coroutineScope { loadHomeStartup(this@HomeViewModel) }
            _uiState.value.error == null
        }
    }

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
        viewModelScope.launch(Dispatchers.IO) { HomeViewModelLoader(this@HomeViewModel, 22).run() }
    }

    override fun onCleared() {
        vigilanciaDelInicio?.cancel()
        vigilanciaDelServicio?.cancel()
        super.onCleared()
    }

    fun renovacionMasTarde() = renovacion.masTarde()

    fun renovacionPedir() {
        viewModelScope.launch(Dispatchers.IO) { renovacion.pedirRenovacion() }
    }

    fun renovacionBaja() {
        viewModelScope.launch(Dispatchers.IO) { renovacion.confirmarBaja() }
    }

    fun renovacionEntendido() {
        viewModelScope.launch(Dispatchers.IO) { renovacion.visto30() }
    }

    fun retryLoadContent() {
        // After cancelling, isActive is false, so vigilarElInicio can start a fresh watcher for
        // the new load.
        vigilanciaDelInicio?.cancel()
        cargarElInicio()
    }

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
        // «Seguir viendo» is read again first: a film played or saved for later since shows in it.
        viewModelScope.launch(Dispatchers.IO) { cargarSeguirViendo(); recargarLoQueFalta() }
    }

    // Vuelve a pedir solo las secciones del inicio que quedaron vacías; un fallo no corta las demás.
    suspend fun recargarLoQueFalta() {
        val estado = _uiState.value
        // The set holds each section once.
        val faltan = buildSet {
            if (estado.portada == null) add(HomeSection.PORTADA)
            if (estado.flashCine == null) add(HomeSection.FLASH_CINE)
            if (estado.recommendedMovies.isEmpty()) add(HomeSection.PELICULAS_RECOMENDADAS)
            if (estado.recommendedSeries.isEmpty()) add(HomeSection.SERIES_RECOMENDADAS)
            if (estado.documentary == null) add(HomeSection.DOCUMENTAL)
            if (estado.paraHoyProgramaTv == null) add(HomeSection.PROGRAMA_TV)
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
        return if (fuera(t.type, t.id)) null else t
    }


    fun alternarTipoDePortada() {
        val ahoraEsSerie = !_uiState.value.portadaEsSerie
        val nueva = if (ahoraEsSerie) {
            pickRandomUnfiltered(candidatosSerie) { it.backdropUrl.isNullOrBlank() }?.let { tituloDe(it) }
        } else {
            pickRandomUnfiltered(candidatosPeli) { it.backdropUrl.isNullOrBlank() }?.let { tituloDe(it) }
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
                it.backdropUrl.isNullOrBlank()
            }?.let { tituloDe(it) }
        } else {
            pickRandomUnfiltered(candidatosPeli.filter { it.vodId != actual?.id }) {
                it.backdropUrl.isNullOrBlank()
            }?.let { tituloDe(it) }
        }
        if (otra != null) _uiState.update { it.copy(portada = otra) }
    }

    fun cerrarNovedades() {
        // The notice is cleared before marking runs, so it closes at once whatever the marking
        // takes.
        _novedadesPendientes.value = null
        viewModelScope.launch(Dispatchers.IO) { with(HomeStartupLambda(this@HomeViewModel, 1)) { invoke() } }
    }

    fun getLiveStreamUrl(streamId: Int): String {
        return upstreamRepository.getLiveStreamUrl(streamId)
    }

    fun getVodStreamUrl(streamId: Int, extension: String): String {
        return upstreamRepository.getVodStreamUrl(streamId, extension)
    }

    // Un título que ya no está sale de «Seguir viendo» con su progreso (LoadContentContinuation, kind 6).
    private suspend fun quitarLoQueNoPudoCargarse(item: SeguirViendoItem) {
        // If any delete throws, the later ones are skipped, but the row is still reloaded.
        try {
            watchHistoryDao.borrarProgresoDe(item.id, item.tipo)
            continueListDao.deleteByContent(item.id.toString(), item.tipo)
            memoriaDeCopias.quitarRetirado(item.tipo, item.id)
            Telemetry.logAction("inicio:quitar-no-disponible:${item.tipo}")
        } catch (t: Throwable) {
            // un fallo aquí no impide recargar la fila
        }
    }

    fun quitarNoDisponible(item: SeguirViendoItem) {
        viewModelScope.launch(Dispatchers.IO) {
            // Removal finishes before the list is read again in the same coroutine, so the
            // reloaded list no longer holds the item.
            quitarLoQueNoPudoCargarse(item)
            cargarSeguirViendo()
        }
    }

    fun refreshMostWatchedChannels() {
        viewModelScope.launch(Dispatchers.IO) {
            val canales = getMostWatchedChannels().take(15)
            _uiState.update { it.copy(liveChannels = canales) }
            cargarProgramas(canales)
        }
    }

    fun refreshJustStarted() {
        viewModelScope.launch(Dispatchers.IO) { loadJustStarted() }
    }

    /**
     * Tags and years from 1900 to 2049 (with their brackets) are removed, then spaces are collapsed.
     * For example, "Dune 4K - 2021" becomes "Dune", and "Dune (2021)" too.
     */
    private fun limpiarNombre(s: String?): String {
        return (s ?: "")
            .replace(Regex("\\b(junior|test)\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\b(4k|8k|1080p|720p|uhd)\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\(?\\b(19\\d{2}|20[0-4]\\d)\\b\\)?"), "")
            .replace(" - ", " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    private fun tituloDe(e: VodCacheEntity) = HomeTitleItem(
        id = e.vodId,
        type = "vod",
        name = limpiarNombre(e.name),
        artwork = e.movieImage ?: e.streamIcon,
        background = e.backdropUrl,
        logo = e.tmdbLogoUrl,
        rating = notaDe(e.rating, e.rating5Based),
        year = e.releaseDate?.take(4)?.takeIf { it.length == 4 },
        genres = generosDe(e.genre),
        synopsis = e.plot?.takeUnless { it.isBlank() },
        durationMinutes = (e.durationSecs ?: 0) / 60,
    )

    private fun tituloDe(e: SeriesCacheEntity) = HomeTitleItem(
        id = e.seriesId,
        type = "series",
        name = limpiarNombre(e.name),
        artwork = e.cover,
        background = e.backdropUrl,
        logo = e.tmdbLogoUrl,
        rating = notaDe(e.rating, e.rating5Based),
        year = e.releaseDate?.take(4)?.takeIf { it.length == 4 },
        genres = generosDe(e.genre),
        synopsis = e.plot?.takeUnless { it.isBlank() },
        durationMinutes = 0,
    )
}

/*
 * Drives a TV-style catalogue screen for either movies or series: it builds tabs and rows from an
 * index repository, adds a "continue watching" shelf built from watch history and saved and hidden
 * lists, and tracks the focused row and card to fill a header with detail and TMDB art. A load
 * runs through cargar and then cargarDentro under ConcurrencyGate, while a refresh runs through
 * refrescarSinSaltos, which merges freshly composed rows into the painted ones with fusionarFilas
 * so focus does not jump. leerContinuar fills the private continue-watching fields, and these must
 * be current before rows are composed or cards are enriched. versionPintada is compared with
 * Gate.counterFlow to decide when a refresh is needed. Each background job field holds only the
 * latest job of its kind, and the previous one is cancelled before a new one is stored.
 */
package com.dorvivik.feature.catalog

import android.support.v4.media.session.c_2
import app.catalog.CardPosition
import app.catalog.CatalogHeader
import app.catalog.CatalogIndexRepository
import app.catalog.CatalogItem
import app.catalog.CatalogRow
import app.catalog.CatalogUiState
import app.catalog.CoverMenu
import app.catalog.DetailHeader
import app.catalog.MenuOption
import catalogo.Pestana
import app.catalog.RowBuilder
import app.catalog.RowMemory
import app.catalog.buildStepsSummary as detallesDeEspera
import app.catalog.mergeStepLists as fusionarFilas
import contenido.Categorias
import app.classification.PlaybackProgress
import app.classification.SavedItem
import app.classification.Gate
import app.dranebex.ImageCache
import app.pinlock.PinLockManager
import app.retry.ScreenRecovery
import servicio.textoDelServicioDe
import app.settings2.UserSettingsRepository as UserSettings
import app.telemetry.Telemetry
import app.classification.ConcurrencyGate
import app.devicekey.UpstreamConfigLoader
import com.dorvivik.app.hasSeriesCounts
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.ContinueListEntity
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.cache.WatchHistoryEntity
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.core.network.panel.top.TopDelCatalogo
import com.dorvivik.core.network.panel.top.TopDelPanel
import com.dorvivik.core.network.tmdb.LogoYFondoDeTmdb
import dagger.hilt.android.lifecycle.HiltViewModel
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import javax.inject.Inject
import app.classification.Section

/**
 * Gets its repositories and DAOs through Hilt constructor injection; the screen state lives in
 * _uiState and the header in _cabecera, and both outlive configuration changes together with the
 * ViewModel.
 */
@HiltViewModel
class CatalogViewModel @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val credentialsProvider: UpstreamConfigLoader,
    private val cacheDao: CatalogCacheDao,
    val logoYFondo: LogoYFondoDeTmdb,
    val watchHistoryDao: WatchHistoryDao,
    private val userSettings: UserSettings,
    val continueListDao: ContinueListDao,
    val indice: CatalogIndexRepository,
    val sincronizador: BackgroundSyncManager,
    private val clasificacion: ClasificacionDelCatalogo,
    val controlParental: PinLockManager,
    private val imagenes: ImageCache,
    private val avisos: AvisosRepository,
    val topDelCatalogo: TopDelCatalogo,
) : ViewModel() {

    // Trabajos en curso
    var cargaJob: Job? = null
    private var detalleJob: Job? = null
    /**
     * At most one refresh runs at a time: cargar and every new refresh cancel this one first.
     */
    private var refrescoJob: Job? = null
    /**
     * Latest TMDB fetch; it is cancelled alongside detalleJob when the header moves on.
     */
    private var tmdbJob: Job? = null
    /**
     * Watchdog launched by vigilarLaCarga; its isActive check keeps a second watcher from
     * starting.
     */
    private var vigilanciaDeLaCarga: Job? = null

    // ── Estado que pinta la pantalla ──
    val _uiState = MutableStateFlow(
        CatalogUiState(
            loading = true,
            filter = "movies",
            pestanas = listOf(Pestana.TODO),
            pestana = Pestana.TODO,
            filas = emptyList(),
            currentRow = 0,
            memoria = RowMemory(),
            menuDeFicha = null,
            objetivoDelAviso = null,
            actualizandoCatalogo = false,
        )
    )
    /**
     * Every write goes through _uiState.update, which retries on contention, so updates from
     * several IO coroutines are not lost.
     */
    val uiState: StateFlow<CatalogUiState> = _uiState.asStateFlow()

    // ── La cabecera, aparte del resto del estado ──
    val _cabecera = MutableStateFlow(CatalogHeader())
    /**
     * Kept apart from uiState so focus moves emit only header changes and do not re-emit the whole
     * row list.
     */
    val cabecera: StateFlow<CatalogHeader> = _cabecera.asStateFlow()

    // Verdadero mientras se compara con el proveedor o se clasifica el catálogo
    val catalogoCambiando: StateFlow<Boolean> = combine(
        sincronizador.comparandoVod, clasificacion.clasificando
    ) { comparando, clasificando -> comparando || clasificando }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    // Versión del catálogo con la que se pintaron las filas (-1: aún ninguna)
    @Volatile
    var versionPintada: Long = -1L

    /**
     * Two collectors start with the ViewModel and live until viewModelScope is cancelled.
     */
    init {
        viewModelScope.launch {
            topDelCatalogo.top.collect { top ->
                // A refresh is skipped while a load runs, so a Top that arrives mid-load waits for it to end.
                cargaJob?.join()
                if (top != null && _uiState.value.filas.isNotEmpty() && !conElTop(top)) refrescarSinSaltos()
            }
        }
        // -1 means nothing has been painted yet, so versions emitted before the first load
        // finishes are ignored; after that, any version different from the painted one triggers a
        // refresh.
        viewModelScope.launch {
            Gate.counterFlow.collect { version ->
                if (versionPintada != -1L && version != versionPintada) refrescarSinSaltos()
            }
        }
    }

    // ── Palabras de la tele ──
    val textoDelServicio: StateFlow<String?> = textoDelServicioDe(userSettings)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    // Estado de «Seguir viendo» que no se pinta directamente
    private var continuarHistorial: List<PlaybackProgress> = emptyList()
    /**
     * Saved entries from continueListDao; entries whose contentId does not parse as an Int are
     * dropped.
     */
    private var continuarGuardados: List<SavedItem> = emptyList()
    /**
     * Ids the user hid from the shelf, parsed the same way as the saved entries.
     */
    private var continuarOcultos: Set<Int> = emptySet()
    /**
     * Ids on the continue shelf; seguirDe looks them up in the index, and enriquecer uses them for
     * the in-continue flag.
     */
    private var idsEnContinuar: Set<Int> = emptySet()
    /**
     * Only saved entries whose contentType equals tipo, so a saved series is not marked on the
     * movie catalogue.
     */
    private var idsGuardadosAMano: Set<Int> = emptySet()
    /**
     * Finished titles of the current type, used for the watched mark and to leave MARCAR_VISTA out
     * of the menu.
     */
    private var completedIds: Set<Int> = emptySet()
    /**
     * Latest progress per title, used for the progress bar, the episode chip, the menu text and
     * the season and episode fields of a notice.
     */
    private var progresoPorId: Map<Int, PlaybackProgress> = emptyMap()

    /**
     * Logo and background pairs fetched from TMDB, keyed by id; it is written from IO and read
     * from the header job, so every access is wrapped in synchronized.
     */
    val tmdbTraido: HashMap<Int, Pair<String?, String?>> = HashMap()

    /**
     * Both URL builders delegate straight to the repository.
     */
    fun getVodStreamUrl(streamId: Int, extension: String): String = upstreamRepository.getVodStreamUrl(streamId, extension)
    fun getSeriesStreamUrl(episodeId: Int, extension: String): String = upstreamRepository.getSeriesStreamUrl(episodeId, extension)

    // ── El catálogo es de películas (VOD) o de series ──
    val esSerie: Boolean get() = _uiState.value.filter == "series"

    // ────────────── CARGA INICIAL ──────────────

    fun initialize(filter: String) {
        // Returns early when the same filter already has rows, so coming back to the screen does
        // not reload it.
        val estado = _uiState.value
        if (estado.filter == filter && estado.filas.isNotEmpty()) return
        // The filter is set first because esSerie, and so every index query in the load, reads it
        // from the state.
        _uiState.update { it.copy(filter = filter) }
        cargar(pestana = Pestana.TODO, primera = true)
    }

    // Si el proveedor nunca sincronizó, guarda los totales que ya hay en la caché
    suspend fun backfillCatalogTotalsIfNeverSynced() {
        // The return inside runCatching is non-local and leaves the whole function once totals
        // exist; any failure from settings or the DAO is swallowed.
        runCatching {
            if (userSettings.catalogTotals.first() != null) return
            userSettings.setCatalogTotals(cacheDao.getVodCount(), cacheDao.getSeriesCount())
        }
    }

    // ────────────── CAMBIO DE PESTAÑA ──────────────

    fun cambiarAPestana(p: Pestana) {
        // A telemetry failure cannot stop the tab change.
        runCatching {
            Telemetry.logAction("catalogo:pestana:${p.name.lowercase()}")
        }
        cargar(pestana = p)
    }

    // Devuelve true cuando la pestaña pulsada necesita el PIN antes de abrirse.
    suspend fun pulsarPestana(p: Pestana): Boolean {
        // Compared before anything else: tapping the tab already shown does nothing and needs no
        // PIN.
        val actual = _uiState.value.pestana
        val exigePin = controlParental.isLocked()
        return when {
            p == actual -> false
            // Example: ADULTO tapped while locked returns true and leaves the tab unchanged, so
            // the caller has to obtain the PIN and then call cambiarAPestana itself.
            p == Pestana.ADULTO && exigePin -> true
            else -> {
                cambiarAPestana(p)
                false
            }
        }
    }

    /**
     * Entry point for every full load; primera marks the first load for a filter, which adds
     * session, Top, comparison and backfill steps.
     */
    private fun cargar(pestana: Pestana, primera: Boolean = false) {
        // Classification is requested only on the first load, with "series" or "cine" as the kind.
        if (primera) clasificacion.clasificarDetras(if (esSerie) "series" else "cine")
        // Both the previous load and any refresh are cancelled, so only rows for the newest tab
        // request can land.
        cargaJob?.cancel()
        refrescoJob?.cancel()
        cargaJob = viewModelScope.launch(Dispatchers.IO) {
            // Sets the loading flag first; while it is true, refrescarSinSaltos refuses to run.
            _uiState.update { it.copy(loading = true) }
            try {
                // The work runs inside ConcurrencyGate.runLimited.
                ConcurrencyGate.runLimited { cargarDentro(pestana, primera) }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a superseded load ends quietly instead of being
                // logged as an error.
                throw e
            } catch (e: Exception) {
                // Solo el nombre de la clase del fallo; la pantalla deja de cargar.
                Telemetry.logError("catalogo.carga", e.javaClass.simpleName)
                // Only the loading flag is cleared; rows painted before the failure stay on
                // screen.
                _uiState.update { it.copy(loading = false) }
            }
            // Sin filas tras la carga: la vigilancia de la carga la reintenta.
            if (_uiState.value.filas.isEmpty()) vigilarLaCarga()
        }
    }

    suspend fun cargarDentro(pestana: Pestana, primera: Boolean) {
        val inicio = System.currentTimeMillis()
        // Read before any query, so a catalogue change during the load still differs from it at
        // the end and triggers a refresh.
        val versionVista = Gate.counterFlow.value
        // These two snapshots are only passed to the slow-load telemetry.
        val estabaComparando = sincronizador.comparandoVod.value
        val estabaClasificando = clasificacion.clasificando.value
        if (primera) {
            // Null credential parts become empty strings; when the loader returns null, no session
            // is ensured.
            val credenciales = credentialsProvider.loadUpstreamConfig()
            if (credenciales != null) {
                upstreamRepository.ensureSession(
                    UpstreamCredentials(credenciales.first.orEmpty(), credenciales.second.orEmpty(), credenciales.third.orEmpty())
                )
            }
            // Fire-and-forget: the load does not wait for the Top; a Top arriving later is handled
            // by the collector in init.
            pedirElTop()
            // This does not block: if a comparison is running, it only raises the banner and
            // schedules a reload.
            esperarALaComparacion()
            backfillCatalogTotalsIfNeverSynced()
        }

        val tCache = System.currentTimeMillis()
        // Must run before composing rows, because seguirDe and enriquecer read the fields it
        // fills.
        leerContinuar()
        val tShelves = System.currentTimeMillis()

        // En el primer arranque se pinta antes una versión corta: Top, Seguir y recientes.
        var primeraVersion = emptyList<CatalogRow>()
        if (primera && pestana == Pestana.TODO && _uiState.value.filas.isEmpty()) {
            primeraVersion = primerasFilas()
        }
        // Null when no short version was painted; the telemetry below then uses the total time.
        val msPrimeras: Long? = if (primeraVersion.isNotEmpty()) System.currentTimeMillis() - inicio else null

        if (primeraVersion.isNotEmpty()) {
            _uiState.update {
                it.copy(loading = false, pestana = Pestana.TODO, filas = primeraVersion, currentRow = 0)
            }
            val ms = System.currentTimeMillis() - inicio
            Log.w("CatalogVM", "tiempos: primeras filas en $ms ms (${
                primeraVersion.joinToString(" · ") { fila -> fila.title }
            })")
            // Loads posters for rows 0, 1 and 2 of the short version.
            cargarFichasCerca(0)
            enfocarActual()
        }

        // Tab visibility depends on these per-section counts.
        val contadores = indice.getCountsBySection(esSerie)
        val tVis = System.currentTimeMillis()
        // Solo se ofrecen las pestañas con contenido; TODO siempre está.
        val visibles = Pestana.entries.filter { it == Pestana.TODO || (contadores[it] ?: 0) > 0 }
        val elegida = if (pestana in visibles) pestana else Pestana.TODO
        val filas = componerFilas(elegida)
        val msSeguir = tShelves - tCache
        val msConteos = tVis - tShelves
        Log.w(
            "CatalogVM",
            "tiempos: seguir $msSeguir ms · conteos $msConteos ms · filas ${System.currentTimeMillis() - tVis}" +
                " ms · total ${System.currentTimeMillis() - inicio} ms"
        )

        // Merge only when the short version was painted and the tab is unchanged; otherwise the
        // rows are replaced, focus returns to row 0 and the per-row card memory is reset.
        _uiState.update { estado ->
            if (primeraVersion.isNotEmpty() && estado.pestana == elegida) {
                // Ya había filas pintadas: se fusionan sin mover la fila en la que está el usuario.
                val fusion = fusionarFilas(estado.filas, filas, estado.currentRow)
                estado.copy(
                    loading = false,
                    pestanas = visibles,
                    pestana = elegida,
                    filas = fusion.filas,
                    currentRow = fusion.filaActual,
                )
            } else {
                estado.copy(
                    loading = false,
                    pestanas = visibles,
                    pestana = elegida,
                    filas = filas,
                    currentRow = 0,
                    memoria = RowMemory(),
                )
            }
        }

        // Timing telemetry is sent only for the first load.
        if (primera) {
            val total = System.currentTimeMillis() - inicio
            val pasos = listOf(
                "previo" to (tCache - inicio),
                "seguir" to msSeguir,
                "primeras" to (msPrimeras ?: 0L),
                "conteos" to msConteos,
                "filas" to (System.currentTimeMillis() - tVis),
            )
            runCatching {
                Telemetry.logTiming(
                    msPrimeras ?: total, filas.size, if (esSerie) "series_carga" else "cine_carga",
                    pasos.joinToString(",") { "${it.first}:${it.second}" },
                )
                // A wait event is also sent when the first paint took over 1 s or the whole load
                // over 5 s, e.g. first rows at 1,200 ms.
                if ((msPrimeras ?: total) > 1000L || total > 5000L) {
                    val serie = esSerie
                    Telemetry.logTiming(
                        msPrimeras ?: total,
                        null,
                        if (serie) "series_espera" else "cine_espera",
                        detallesDeEspera(pasos, estabaComparando, estabaClasificando),
                    )
                }
            }
        }

        // Set to the version read at the start, not the current one, so a change during the load
        // is still seen as pending.
        versionPintada = versionVista
        Log.w(
            "CatalogVM",
            (if (esSerie) "Series" else "Cine") + " · " + elegida.titulo + ": " + filas.size + " filas · " +
                filas.take(6).joinToString(" · ") { "${it.title} (${it.ids.size})" }
        )

        // Uses currentRow after the merge, which may no longer be 0.
        cargarFichasCerca(_uiState.value.currentRow)
        enfocarActual()

        // Captured once so the background warm-up queries the type this load used.
        val serie = esSerie
        // Prepara en segundo plano el índice de las demás pestañas
        viewModelScope.launch(Dispatchers.IO) {
            // Warms the index for every other visible tab; the results are discarded.
            for (otra in visibles) {
                if (otra != elegida) indice.getFilteredIds(serie, otra)
            }
        }

        // El catálogo cambió mientras se cargaba: se vuelve a pintar
        if (Gate.counterFlow.value != versionVista) {
            // A separate coroutine calls refrescarSinSaltos, which itself returns early while a
            // load is active or the state is loading.
            viewModelScope.launch { refrescarSinSaltos() }
        }
    }

    // Los pósters de una fila solo se montan cuando esa fila está cerca (ella y las dos siguientes).
    fun cargarFichasCerca(fila: Int) {
        // Covers the given row and the two after it, e.g. fila 4 means rows 4, 5 and 6; only rows
        // with ids but no items yet are fetched, each in its own IO coroutine.
        val filas = _uiState.value.filas
        (fila..fila + 2)
            .mapNotNull { filas.getOrNull(it) }
            .filter { it.items.isEmpty() && it.ids.isNotEmpty() }
            .forEach { cercana ->
                viewModelScope.launch(Dispatchers.IO) {
                    // Lookup by id, so order follows the row's ids and ids missing from the index
                    // are dropped.
                    val porId = indice.getEntriesByIds(esSerie, cercana.ids).associateBy { it.id }
                    val fichas = cercana.ids.mapNotNull { porId[it] }.map { enriquecer(it) }
                    _uiState.update { estado ->
                        estado.copy(filas = estado.filas.map {
                            // The row is matched by key rather than index, so the result lands
                            // correctly even if a merge moved the row in the meantime.
                            if (it.key == cercana.key) CatalogRow(it.key, it.title, it.ids, fichas) else it
                        })
                    }
                }
            }
    }

    // ────────────── FILAS ──────────────

    suspend fun componerFilas(p: Pestana): List<CatalogRow> {
        // Composes the full row list for a tab; only the Top and the continue shelf come with
        // items, and the other rows are filled later by cargarFichasCerca.
        val tEmp = System.currentTimeMillis()
        val empezado = indice.getFilteredIds(esSerie, p)
        val tLee = System.currentTimeMillis()
        // The recent list gets the filtered ids and the current time.
        val explorar = indice.getVodIds(esSerie, p, empezado, System.currentTimeMillis())
        val tCuelga = System.currentTimeMillis()
        val seguir = seguirDe(p)
        val tSeguir = System.currentTimeMillis()
        // The continue shelf is passed as ids only; its enriched items are put back on the
        // "seguir" row below.
        val filas = RowBuilder.buildRows(empezado, seguir.map { it.id }, explorar, p)
        Log.w(
            "CatalogVM",
            "tiempos: índice ${tLee - tEmp} ms (${empezado.size}) · recientes ${tCuelga - tLee} ms · seguir " +
                "${tSeguir - tCuelga} ms · componer ${System.currentTimeMillis() - tSeguir} ms"
        )
        val top = listOfNotNull(filaDelTop(p))
        return top + filas.map {
            if (it.key == "seguir") CatalogRow(it.key, it.title, it.ids, seguir) else CatalogRow(it.key, it.title, it.ids)
        }
    }

    // Falso si en TODO hay Top del panel pero la primera fila pintada no es el Top.
    fun conElTop(t: TopDelPanel): Boolean {
        // Other tabs never show a Top, so they always count as consistent.
        val estado = _uiState.value
        if (estado.pestana != Pestana.TODO) return true
        // Example: a Top with movies while the first painted row is "recientes" gives false and
        // the init collector refreshes.
        if (t.de(esSerie).isNotEmpty() && estado.filas.firstOrNull()?.key != "top") return false
        return true
    }

    // ── Riel del Top: se respeta el orden del panel, el número 1 va delante ──
    suspend fun filaDelTop(p: Pestana): CatalogRow? {
        if (p != Pestana.TODO) return null
        // A missing Top or an empty list for this type gives no row.
        val ordenados = topDelCatalogo.top.value?.de(esSerie)?.takeIf { it.isNotEmpty() } ?: return null
        val porId = indice.getEntriesByIds(esSerie, ordenados).associateBy { it.id }
        val items = ordenados
            .mapNotNull { id -> porId[id]?.takeUnless { Categorias.seExcluyeDeTodo(it.seccion) } }
            .take(10)
        if (items.isEmpty()) return null
        // The title depends only on the type, even when fewer than 10 cards remain.
        val titulo = if (esSerie) "Top 10 series" else "Top 10 películas"
        return CatalogRow(
            "top",
            titulo,
            items.map { it.id },
            items.map { enriquecer(it) },
        )
    }

    /**
     * Builds the enriched continue shelf for a tab from the fields leerContinuar filled.
     */
    suspend fun seguirDe(p: Pestana): List<CatalogItem> {
        // Index lookup for every shelf id; the predicate passed below checks membership in this
        // lookup.
        val porId = indice.getEntriesByIds(esSerie, idsEnContinuar.toList()).associateBy { it.id }
        val items = c_2.v(tipo, continuarHistorial, continuarGuardados, continuarOcultos) { id -> id in porId }
            .mapNotNull { e ->
                val pelicula = porId[e.contentId] ?: return@mapNotNull null
                // En TODO se descarta lo excluido; en una pestaña, lo que no es de su categoría.
                val vale = when (p) {
                    Pestana.TODO -> !Categorias.seExcluyeDeTodo(pelicula.seccion)
                    else -> Section.findByName(pelicula.seccion) == p.section
                }
                if (!vale) return@mapNotNull null
                // Sale como vista solo si está terminada y no queda progreso abierto.
                val terminada = e.contentId in completedIds && e.progreso == null
                // The fourth argument is true, so every card on this shelf carries the in-continue
                // flag.
                pelicula.withWatchProgress(e.progressFraction(), e.progressLabel(), terminada, true, e.guardado)
            }
        return items
    }

    /**
     * The DAO key for the type: "vod" or "series", unlike the "cine" used for classification.
     */
    private val tipo: String get() = if (esSerie) "series" else "vod"

    // Pone en la ficha el progreso, el chip de episodio y sus marcas de vista, en Seguir y guardada.
    fun enriquecer(item: CatalogItem): CatalogItem {
        // Decorates a card with the state read by leerContinuar; with no progress it still gets
        // the watched, in-continue and saved flags.
        val progreso = progresoPorId[item.id]
        val fraccion = when {
            progreso == null -> 0f
            // Example: 1,800,000 of 3,600,000 ms gives 0.5; a completed entry or a zero duration
            // gives 0.
            progreso.durationMs > 0L && !progreso.completed ->
                (progreso.positionMs.toFloat() / progreso.durationMs).coerceIn(0f, 1f)
            else -> 0f
        }
        // Solo en series se muestra un chip.
        val chip = when {
            progreso == null || item.contentType != "series" -> ""
            // Example: season 2 episode 5 gives "T2·E5"; season 0 gives no chip.
            progreso.seasonNumber > 0 -> "T${progreso.seasonNumber}·E${progreso.episodeNumber}"
            else -> ""
        }
        return item.withWatchProgress(
            fraccion, chip, item.id in completedIds, item.id in idsEnContinuar, item.id in idsGuardadosAMano
        )
    }

    // Si sigue la comparación con el proveedor, se entra igualmente con aviso y se recarga al terminar.
    private suspend fun esperarALaComparacion() {
        // Returns immediately when no comparison is running; otherwise it never waits.
        if (!sincronizador.comparandoVod.value) return
        Log.w("CatalogVM", "La comparación con el proveedor sigue: se entra con aviso")
        _uiState.update { it.copy(actualizandoCatalogo = true) }
        // The watcher suspends until comparandoVod turns false, clears the banner, and reloads
        // whatever tab is current at that moment.
        viewModelScope.launch(Dispatchers.IO) {
            sincronizador.comparandoVod.first { !it }
            _uiState.update { it.copy(actualizandoCatalogo = false) }
            cargar(_uiState.value.pestana)
        }
    }

    suspend fun leerContinuar() {
        try {
            // Only unfinished history for the current type becomes PlaybackProgress.
            val progresos = watchHistoryDao.getUnfinished(tipo).map {
                PlaybackProgress(
                    it.contentId, it.contentType, it.positionMs, it.durationMs, it.completed,
                    it.lastWatchedAt, it.episodeId, it.seasonNumber, it.episodeNumber,
                )
            }
            continuarHistorial = progresos
            // Por título, el progreso visto más recientemente
            progresoPorId = progresos.groupBy { it.contentId }
                .mapValues { (_, lista) -> lista.maxBy { it.lastWatchedAt } }
            // Non-numeric content ids are skipped.
            continuarGuardados = continueListDao.getSaved(tipo).mapNotNull { guardado ->
                guardado.contentId.toIntOrNull()?.let { SavedItem(it, guardado.updatedAt, guardado.contentType) }
            }
            continuarOcultos = continueListDao.getHiddenIds(tipo).mapNotNull { it.toIntOrNull() }.toSet()
            idsEnContinuar = c_2.M(tipo, continuarHistorial, continuarGuardados, continuarOcultos)
            // Only entries whose contentType equals tipo count as saved by hand.
            idsGuardadosAMano = continuarGuardados.filter { it.contentType == tipo }.map { it.contentId }.toSet()
            completedIds = watchHistoryDao.getCompletedContentIds(tipo).toSet()
        } catch (e: Exception) {
            // The fields are assigned one after another, so on failure the ones already assigned
            // keep their new values and the rest keep their old ones.
            Log.w("CatalogVM", "Seguir viendo: no se pudo leer el estado: " + e.javaClass.simpleName)
        }
    }

    /**
     * Marks a title as watched in the history table.
     */
    suspend fun marcarVista(item: CatalogItem) {
        val registros = watchHistoryDao.deContenido(item.id, item.contentType)
        // With no history, one completed entry is written whose position equals its duration, e.g.
        // 5,400 s gives 5,400,000 ms; a null duration gives 0.
        if (registros.isEmpty()) {
            val duracionMs = (item.durationSecs ?: 0) * 1000L
            watchHistoryDao.upsert(
                WatchHistoryEntity(
                    contentId = item.id,
                    contentType = item.contentType,
                    title = item.name,
                    positionMs = duracionMs,
                    durationMs = duracionMs,
                    completed = true,
                )
            )
            return
        }
        // Each existing entry has its position raised to at least its duration, is flagged
        // completed, and gets the current time.
        for (registro in registros) {
            watchHistoryDao.upsert(
                registro.copy(
                    positionMs = maxOf(registro.positionMs, registro.durationMs),
                    completed = true,
                    lastWatchedAt = System.currentTimeMillis(),
                )
            )
        }
    }

    /**
     * Capped at ESPERA_AL_TOP_MS; on timeout the result is dropped without error.
     */
    private fun pedirElTop() {
        viewModelScope.launch(Dispatchers.IO) {
            withTimeoutOrNull(ESPERA_AL_TOP_MS) { topDelCatalogo.pedirUnaVez() }
        }
    }

    // ────────────── TMDB ──────────────

    fun traerDeTmdb(item: CatalogItem) {
        // Fetches the logo and background for one card under a 1.2 s cap; on timeout nothing is
        // stored, so a later focus on the card asks again.
        tmdbJob = viewModelScope.launch(Dispatchers.IO) {
            val traido = withTimeoutOrNull(ESPERA_TMDB_MS) {
                if (item.contentType == "series") logoYFondo.deSerie(item.id, item.name) else logoYFondo.dePelicula(item.id, item.name)
            }
                ?: return@launch
            // The pair is stored even when both parts are null, and enfocarActual then does not
            // ask TMDB again for that id.
            synchronized(tmdbTraido) { tmdbTraido[item.id] = traido }
            // Solo si la cabecera sigue en esta ficha y ya tiene su detalle; un logo o fondo nulo deja el que había.
            _cabecera.update { c ->
                val d = c.detalle
                if (c.ficha?.id != item.id || d == null) c
                else c.copy(detalle = DetailHeader(traido.first ?: d.logo, d.id, traido.second ?: d.background, d.cover, d.synopsis))
            }
        }
    }

    // ────────────── ACTUALIZAR AL VOLVER ──────────────

    fun alVolver() {
        // Runs only with rows painted and no load in progress.
        val s = _uiState.value
        if (s.filas.isNotEmpty() && !s.loading) {
            viewModelScope.launch(Dispatchers.IO) {
                leerContinuar()
                // Refreshes only if the tab has not changed since the state was read.
                if (_uiState.value.pestana == s.pestana) refrescarSinSaltos()
            }
        }
    }

    // Vuelve a componer las filas y las fusiona con las pintadas, sin mover el foco.
    fun refrescarSinSaltos() {
        // Skips while a load is running.
        val carga = cargaJob
        if (carga != null && carga.isActive) return
        val s = _uiState.value
        // Skips while the loading flag is set.
        if (s.loading) return
        // With nothing painted, a full load replaces the merge.
        if (s.filas.isEmpty()) {
            cargar(s.pestana)
            return
        }
        refrescoJob?.cancel()
        refrescoJob = viewModelScope.launch(Dispatchers.IO) {
            // La versión de la que parte el refresco, leída antes de la tarea.
            val version = Gate.counterFlow.value
            try {
                val inicio = System.currentTimeMillis()
                ConcurrencyGate.runLimited {
                    leerContinuar()
                    // Uses the tab current when this line runs, not the one read above.
                    val filas = componerFilas(_uiState.value.pestana)
                    _uiState.update {
                        // Merged against the row in focus at update time, so the user's row stays
                        // in place.
                        val fusion = fusionarFilas(it.filas, filas, it.currentRow)
                        it.copy(filas = fusion.filas, currentRow = fusion.filaActual)
                    }
                }
                // Updated only after a successful merge; on failure the old version stays, and the
                // next counter change is compared against it.
                versionPintada = version
                Log.w("CatalogVM", "al día sin saltos en ${(System.currentTimeMillis() - inicio)} ms (${Gate.lastTag})")
                runCatching { Telemetry.logAction(if (esSerie) "series:al_dia" else "cine:al_dia") }
                cargarFichasCerca(_uiState.value.currentRow)
                enfocarActual()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("CatalogVM", "al día: ${e.javaClass.simpleName}")
            }
        }
    }

    // Vigila que el catálogo llegue a tener filas y, si no, lo reintenta.
    fun vigilarLaCarga() {
        // Only one watcher runs; later calls return while it is active.
        val vigilando = vigilanciaDeLaCarga?.isActive == true
        if (vigilando) return
        val recuperacion = ScreenRecovery("catalogo.sin_filas")
        vigilanciaDeLaCarga = viewModelScope.launch(Dispatchers.IO) {
            // Until the index holds titles of this type; then a load, only if there are still no rows.
            recuperacion.retryWithBackoff { hasSeriesCounts() }
            if (_uiState.value.filas.isEmpty()) cargar(_uiState.value.pestana)
        }
    }

    // Versión corta para el primer pintado: Top, Seguir viendo y recientes, sin el índice.
    suspend fun primerasFilas(): List<CatalogRow> {
        // Skips the filtered index by passing an empty id list, so this quick version holds the
        // Top, the continue shelf and the recent rows.
        val top = filaDelTop(Pestana.TODO)
        val seguir = seguirDe(Pestana.TODO)
        val explorar = indice.getVodIds(esSerie, Pestana.TODO, emptyList(), System.currentTimeMillis())
        val arriba = listOfNotNull(top)
        // Only the continue shelf carries items; the Top row arrives already enriched.
        val base = RowBuilder.buildRows(emptyList(), seguir.map { it.id }, explorar, Pestana.TODO)
            .map { fila ->
                if (fila.key == "seguir") CatalogRow(fila.key, fila.title, fila.ids, seguir)
                else CatalogRow(fila.key, fila.title, fila.ids)
            }
        return arriba + base
    }

    /**
     * The notice type follows the card's content type.
     */
    private fun tipoDeAviso(item: CatalogItem): TipoDeAviso =
        if (item.contentType == "series") TipoDeAviso.SERIE else TipoDeAviso.PELICULA

    /**
     * Closes the card menu and opens the notice form for the card.
     */
    private fun abrirAviso(item: CatalogItem) {
        val progreso = progresoPorId[item.id]
        // Season and episode are filled only for series with progress and positive numbers;
        // otherwise they stay null.
        _uiState.update { it.copy(
            menuDeFicha = null,
            objetivoDelAviso = ObjetivoDeAviso(
                tipo = tipoDeAviso(item),
                id = item.id.toString(),
                nombre = item.name,
                caratula = item.posterUrl,
                temporada = if (progreso != null && item.contentType == "series" && progreso.seasonNumber > 0) progreso.seasonNumber else null,
                episodio = if (progreso != null && item.contentType == "series" && progreso.episodeNumber > 0) progreso.episodeNumber else null,
            ),
        ) }
    }

    // ── Cabecera, fila y menú ──

    fun abrirMenu(item: CatalogItem) {
        // Builds the long-press menu and its progress line for a card.
        val id = item.id
        val progreso = progresoPorId[id]
        // Started means unfinished progress past position 0; only then is QUITAR_DE_SEGUIR
        // offered.
        val empezada = progreso != null && !progreso.completed && progreso.positionMs > 0L
        _uiState.update { estado ->
            val guardada = id in idsGuardadosAMano
            val vista = id in completedIds
            val conAviso = avisos.tipoActivo(tipoDeAviso(item))
            // Options in order: open, save or unsave, remove from continue if started, mark
            // watched if not finished, notice if that notice type is active.
            val opciones = buildList {
                add(MenuOption.ABRIR_FICHA)
                add(if (guardada) MenuOption.QUITAR_GUARDADO else MenuOption.GUARDAR)
                if (empezada) add(MenuOption.QUITAR_DE_SEGUIR)
                if (!vista) add(MenuOption.MARCAR_VISTA)
                if (conAviso) add(MenuOption.AVISAR)
            }
            val texto = if (progreso != null) {
                val posicionMs = progreso.positionMs
                val duracionMs = progreso.durationMs
                val episodio = if (item.contentType == "series" && progreso.seasonNumber > 0) {
                    "T${progreso.seasonNumber}·E${progreso.episodeNumber}"
                } else {
                    null
                }
                if (posicionMs > 0L && duracionMs > 0L) {
                    // Example: position 3,725,000 ms of 5,400,000 gives 27 min left (rounded down)
                    // and "1:02:05"; 754 s without hours gives "12:34".
                    val quedan = ((duracionMs - posicionMs).coerceAtLeast(0L) / 60000L).toInt()
                    val segundos = posicionMs / 1000
                    val horas = segundos / 3600
                    val minutos = segundos % 3600 / 60
                    val resto = segundos % 60
                    val hasta = if (horas > 0L) {
                        String.format("%d:%02d:%02d", horas, minutos, resto)
                    } else {
                        String.format("%d:%02d", minutos, resto)
                    }
                    val linea = "Vista hasta $hasta · quedan $quedan min"
                    if (episodio != null && episodio.isNotBlank()) "$episodio · $linea" else linea
                } else {
                    null
                }
            } else {
                null
            }
            // Records whether the menu was opened on the "recientes" row.
            val deRecientes = estado.filas.getOrNull(estado.currentRow)?.key == "recientes"
            estado.copy(menuDeFicha = CoverMenu(item, opciones, texto, deRecientes))
        }
    }

    fun elegirEnMenu(opcion: MenuOption) {
        // Does nothing when no menu is open.
        val menu = _uiState.value.menuDeFicha ?: return
        val item = menu.item
        // AVISAR swaps the menu for the notice form and skips the database work.
        if (opcion == MenuOption.AVISAR) {
            abrirAviso(item)
            return
        }
        cerrarMenu()
        runCatching {
            Telemetry.logAction("catalogo:menu:${opcion.name.lowercase()}")
        }
        // The write runs on IO; ABRIR_FICHA writes nothing but still rereads the shelf state and
        // refreshes.
        viewModelScope.launch(Dispatchers.IO) {
            val id = item.id.toString()
            when (opcion) {
                MenuOption.MARCAR_VISTA -> marcarVista(item)
                // Saving and hiding write the same table with the states "saved" and "hidden";
                // unsaving deletes the row.
                MenuOption.GUARDAR -> continueListDao.upsert(ContinueListEntity(id, item.contentType, "saved"))
                MenuOption.QUITAR_GUARDADO -> continueListDao.deleteByContent(id, item.contentType)
                MenuOption.QUITAR_DE_SEGUIR -> continueListDao.upsert(ContinueListEntity(id, item.contentType, "hidden"))
                else -> Unit
            }
            // Reread before refreshing so the new rows reflect the write.
            leerContinuar()
            refrescarSinSaltos()
        }
    }

    fun cerrarMenu() {
        _uiState.update { it.copy(menuDeFicha = null) }
    }

    fun cerrarAviso() {
        _uiState.update { it.copy(objetivoDelAviso = null) }
    }

    /**
     * Returns false without changing state at the first or last row.
     */
    fun cambiarDeFila(abajo: Boolean): Boolean {
        val estado = _uiState.value
        val nueva = estado.currentRow + if (abajo) 1 else -1
        if (nueva >= 0 && nueva < estado.filas.size) {
            _uiState.update { it.copy(currentRow = nueva) }
            // Posters of the new row and the next two load, and the header follows the new card.
            cargarFichasCerca(nueva)
            enfocarActual()
            return true
        }
        return false
    }

    /**
     * Moves focus one slot left or right within the current row and remembers it by row key.
     */
    fun mover(derecha: Boolean) {
        val estado = _uiState.value
        val fila = estado.filas.getOrNull(estado.currentRow) ?: return
        val ids = fila.ids
        val clave = fila.key
        val actual = posicion(fila, estado.memoria)
        // Casillas navegables: las fichas visibles más la de «ver todos», si la hay
        val total = RowBuilder.visibleCount(ids.size, clave) + if (RowBuilder.needsMoreButton(ids.size, clave)) 1 else 0
        var nueva = 0
        if (total > 0) {
            val ultima = total - 1
            val desde = actual.coerceIn(0, ultima)
            nueva = if (derecha) minOf(desde + 1, ultima) else maxOf(desde - 1, 0)
        }
        _uiState.update {
            // Stores both the index and the id at that index, so posicion can follow the card
            // after a merge.
            it.copy(memoria = RowMemory(it.memoria.posiciones + (clave to CardPosition(nueva, ids.getOrNull(nueva)))))
        }
        enfocarActual()
    }

    // Casilla recordada de una fila: se busca por id y, si ya no está, por índice.
    fun posicion(fila: CatalogRow, memoria: RowMemory = _uiState.value.memoria): Int {
        val clave = fila.key
        val ids = fila.ids
        val total = RowBuilder.visibleCount(ids.size, clave) + if (RowBuilder.needsMoreButton(ids.size, clave)) 1 else 0
        // A row never visited starts at slot 0.
        val recordada = memoria.posiciones[clave] ?: return 0
        val encontrada = recordada.id?.let { ids.indexOf(it) } ?: -1
        return (if (encontrada < 0) recordada.indice else encontrada).coerceIn(0, (total - 1).coerceAtLeast(0))
    }

    fun enLaCasilla(): Pair<CatalogRow, CatalogItem?>? {
        val estado = _uiState.value
        val fila = estado.filas.getOrNull(estado.currentRow) ?: return null
        val casilla = posicion(fila, estado.memoria)
        // The slot after the visible titles is the «Ver todos» tile, which holds no title.
        return fila to fila.items.getOrNull(casilla)?.takeIf { casilla < RowBuilder.visibleCount(fila.ids.size, fila.key) }
    }

    fun esVerTodos(): Boolean {
        val casilla = enLaCasilla() ?: return false
        val fila = casilla.first
        if (casilla.second != null) return false
        val total = fila.ids.size
        return RowBuilder.needsMoreButton(total, fila.key) && posicion(fila) >= RowBuilder.visibleCount(total, fila.key)
    }

    fun enfocarActual() {
        val casilla = enLaCasilla()
        if (casilla == null) {
            _cabecera.value = CatalogHeader()
            return
        }
        val fila = casilla.first
        val ficha = casilla.second
        if (ficha == null) {
            detalleJob?.cancel()
            tmdbJob?.cancel()
            _cabecera.value = CatalogHeader(
                verTodos = if (RowBuilder.needsMoreButton(fila.ids.size, fila.key)) fila else null
            )
            return
        }
        val actual = _cabecera.value
        val previa = actual.ficha
        // Misma ficha ya en la cabecera: solo se actualizan sus datos
        if (previa != null && previa.id == ficha.id && previa.contentType == ficha.contentType && actual.verTodos == null) {
            _cabecera.value = actual.copy(ficha = ficha)
            return
        }
        // The new card appears at once without detail; the detail follows after the delay.
        _cabecera.value = CatalogHeader(ficha = ficha)
        detalleJob?.cancel()
        tmdbJob?.cancel()
        detalleJob = viewModelScope.launch {
            // Combined with the cancellation above, only a card held for 300 ms gets its detail
            // and possible TMDB fetch.
            delay(RETARDO_DE_CABECERA_MS)
            // A TMDB pair cached earlier takes precedence over the catalogue's logo and
            // background.
            val obra = synchronized(tmdbTraido) { tmdbTraido[ficha.id] }
            // The detail goes in only while the header still shows this item. A blank plot becomes a
            // null synopsis.
            _cabecera.update { c ->
                if (c.ficha?.id != ficha.id) c
                else c.copy(detalle = DetailHeader(obra?.first ?: ficha.tmdbLogoUrl, ficha.id, obra?.second ?: ficha.backdropUrl,
                    ficha.posterUrl, ficha.plot?.trim()?.takeIf { it.isNotEmpty() }))
            }
            // TMDB is asked only with no pair fetched, no catalogue logo and no tmdbCached flag.
            if (obra == null && ficha.tmdbLogoUrl == null && !ficha.tmdbCached) traerDeTmdb(ficha)
        }
    }

    /**
     * Releases the image cache before the ViewModel is cleared.
     */
    override fun onCleared() {
        imagenes.liberar()
        super.onCleared()
    }

    companion object {
        /**
         * Upper bound on the one-off Top request.
         */
        const val ESPERA_AL_TOP_MS = 20_000L
        const val ESPERA_COMPARACION_MS = 0L
        /**
         * Upper bound on a TMDB logo and background fetch.
         */
        const val ESPERA_TMDB_MS = 1_200L
        /**
         * How long focus must rest on a card before its header detail is filled.
         */
        const val RETARDO_DE_CABECERA_MS = 300L
    }
}

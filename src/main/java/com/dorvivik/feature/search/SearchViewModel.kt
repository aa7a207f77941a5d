/*
 * Drives the search screen. Text set through updateQuery goes into uiState and into a replaying
 * shared flow, and that flow's collector starts a search once some term has at least three
 * letters. Each search cancels the previous job and reads matching rows from the local catalog
 * cache for each section the scope allows. It then drops adult-named rows, scores and sorts the
 * rest, and publishes up to 50 rows per section with their totals. A failed cache read sets a
 * shared flag that marks the result as failed and starts a background loop that repeats the search
 * while the query and scope stay unchanged.
 */
package com.dorvivik.feature.search

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.NormalizacionPendiente
import com.dorvivik.core.network.cache.ResultadoBusqueda
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import dagger.hilt.android.lifecycle.HiltViewModel
import app.devicekey.UpstreamConfigLoader
import java.util.concurrent.CancellationException
import com.dorvivik.core.model.UpstreamCredentials
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.retry.ScreenRecovery
import search.MatchField
import search.MatchLevel
import app.search.CabeceraCargada
import app.search.Puntuado
import app.search.ScoreResult
import app.search.SearchQueryUtils
import app.search.SearchResults
import app.search.SearchScope
import app.search.SearchUiState
import app.search.Section
import app.search.Tokenizer
import app.searchhistory.AdultContentFilter
import app.searchhistory.SearchHistoryRepository
import app.settings2.UserSettingsRepository
import app.telemetry.Telemetry

/**
 * Hilt supplies every constructor argument; the SavedStateHandle is read only once, to pick the
 * starting scope.
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val credentialsProvider: UpstreamConfigLoader,
    private val catalogCacheDao: CatalogCacheDao,
    private val normalizacionPendiente: NormalizacionPendiente,
    private val historyRepository: SearchHistoryRepository,
    userSettingsRepository: UserSettingsRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Set by leer when any cache read throws. lanzarBusqueda and the retry loop both reset it
     * before performSearch and read it afterwards, so the two coroutines share this one flag.
     */
    private var catalogoIncompleto = false

    /**
     * Set when a read of the adult category ids failed; that id set then stays empty.
     */
    private var categoriasIlegibles = false

    /**
     * Set once the three adult category id sets have been read, even when a read failed.
     */
    private var categoriasListas = false

    /** Búsqueda en curso; cada búsqueda nueva cancela la anterior. */
    private var searchJob: Job? = null

    /** Turno de la última búsqueda lanzada: una búsqueda vieja que termina tarde no pisa el estado. */
    private var searchSeq = 0L

    /** Reintentos de la búsqueda mientras el catálogo local no se pudo leer entero. */
    private var vigilanciaDelCatalogo: Job? = null

    /**
     * A missing or unknown "scope" key falls back to GLOBAL.
     */
    private val initialScope: SearchScope = savedStateHandle.get<String>("scope").let { clave ->
        SearchScope.values().firstOrNull { it.key == clave } ?: SearchScope.GLOBAL
    }

    /**
     * The arguments are positional, so they must follow SearchUiState's parameter order; the
     * second one is the restored scope.
     */
    private val _uiState = MutableStateFlow(
        SearchUiState(
            "", initialScope, false, false, emptyList(), emptyList(), emptyList(), 0, 0, 0, 0,
            false, false, false, false, emptyList(), emptyList(), emptyList(), false, ""
        )
    )
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * WhileSubscribed(5_000) keeps the repository flow running for five seconds after the last
     * collector leaves, and the value is an empty list until the first emission.
     */
    val history = historyRepository.historyFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Reads true until the settings flow emits and a collector is active, so rememberSelection
     * treats history as enabled until then.
     */
    val historyEnabled = userSettingsRepository.searchHistoryEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    /**
     * With replay 1 and DROP_OLDEST on overflow, tryEmit never fails, and a late collector still
     * gets the latest text.
     */
    private val _queryFlow = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Filled by loadData's coroutine and passed to every cache query; searches that run before the
     * assignment pass empty sets.
     */
    private var adultLiveCategoryIds: Set<String> = emptySet()
    private var adultVodCategoryIds: Set<String> = emptySet()
    private var adultSeriesCategoryIds: Set<String> = emptySet()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so everything this
     * block touches (_uiState, _queryFlow and the adult sets) must be declared above it.
     */
    init {
        // Cada texto nuevo con algún término de tres letras lanza la búsqueda.
        viewModelScope.launch {
            // Example: "la casa" contains "casa" (four letters) and triggers a search, while "el"
            // alone does not.
            _queryFlow.collectLatest { query ->
                if (bastaParaEscribir(query)) {
                    // The scope is read when the text arrives, so a scope change between
                    // keystrokes applies to the next search.
                    lanzarBusqueda(query, _uiState.value.scope)
                }
            }
        }
        // Runs after the collector is launched; the first search may start before the adult ids
        // are set.
        loadData()
    }

    /** Pedido de cabecera para una fila enfocada: tipo e id. */
    private val pedidoDeCabecera = MutableStateFlow<Pair<String, Int>?>(null)

    /**
     * The loaded header of pedidoDeCabecera; a null value means no row has been focused or its
     * detail could not be read.
     */
    private val _cabecera = MutableStateFlow<CabeceraCargada?>(null)
    val cabecera: StateFlow<CabeceraCargada?> = _cabecera.asStateFlow()

    init {
        viewModelScope.launch {
            // pedidoDeCabecera is a StateFlow, so focusing the same type and id again emits
            // nothing new; a newer request cancels the read of the previous one.
            pedidoDeCabecera.collectLatest { pedido ->
                _cabecera.value = pedido?.let { (tipo, id) ->
                    runCatching {
                        if (tipo == "series") catalogCacheDao.detalleDeSerie(id) else catalogCacheDao.detalleDePelicula(id)
                    }.getOrNull()?.let { CabeceraCargada(tipo, it) }
                }
            }
        }
    }

    /** Hay algún término de al menos tres letras. */
    fun bastaParaEscribir(query: String): Boolean =
        SearchQueryUtils.splitTerms(SearchQueryUtils.normalizeQuery(query))
            .any { it.length >= 3 }

    /** Une dos textos con " | "; si uno está vacío devuelve el otro, y nulo si faltan los dos. */
    private fun combine(primero: String?, segundo: String?): String? {
        // A blank string counts as missing: ("a", " ") returns "a", and ("a", "b") returns "a |
        // b".
        val sinPrimero = primero == null || primero.isBlank()
        val sinSegundo = segundo == null || segundo.isBlank()
        if (sinPrimero && sinSegundo) return null
        if (sinPrimero) return segundo
        if (sinSegundo) return primero
        return "$primero | $segundo"
    }

    /**
     * Null or blank names are never blocked.
     */
    private fun isAdultName(name: String?): Boolean {
        if (name == null || name.isBlank()) return false
        val norm = name.lowercase()
        // This is a plain substring test on the lowercased name, so a blocked term inside a longer
        // word also blocks the row.
        return SearchQueryUtils.blockedTerms.any { term -> norm.contains(term) }
    }

    /**
     * Starts a search right away, with no three-letter check; performSearch returns EMPTY when the
     * text leaves no terms.
     */
    fun lanzarBusqueda(query: String, scope: SearchScope) {
        searchJob?.cancel()
        vigilanciaDelCatalogo?.cancel()
        searchSeq += 1
        val miTurno = searchSeq
        searchJob = viewModelScope.launch {
            // Clearing fallo here hides the failure mark of the previous search while the new one
            // runs.
            _uiState.update { it.copy(loading = true, fallo = false) }
            // Must be reset before performSearch, because leer only ever sets it to true.
            catalogoIncompleto = false
            val results = performSearch(query, scope)
            // Example: searches 1 and 2 were launched, so searchSeq is 2; if search 1 finishes
            // late with miTurno 1, it returns without touching the state.
            if (miTurno != searchSeq) return@launch

            _uiState.update {
                it.copy(
                    loading = false,
                    searched = true,
                    fallo = catalogoIncompleto,
                    consultaBuscada = query,
                    liveChannels = results.live.rows,
                    movies = results.movies.rows,
                    series = results.series.rows,
                    totalLive = results.live.count,
                    totalMovies = results.movies.count,
                    totalSeries = results.series.count,
                    liveLlego500 = results.live.limited,
                    moviesLlego500 = results.movies.limited,
                    seriesLlego500 = results.series.limited
                )
            }
            // The retry loop starts only when at least one section could not be read.
            if (catalogoIncompleto) {
                vigilarElCatalogo(query, scope)
            }
        }
    }

    /**
     * Inline, so the block can call suspend DAO methods and set catalogoIncompleto directly. A
     * failure returns null, which callers turn into an empty list.
     */
    private inline fun <T> leer(que: String, bloque: () -> T): T? =
        try {
            bloque()
        } catch (e: CancellationException) {
            // CancellationException is rethrown so that a cancelled search stops, instead of being
            // recorded as a catalog failure.
            throw e
        } catch (e: Exception) {
            // Un fallo de lectura no se muestra como «sin resultados»: marca el catálogo como incompleto.
            Log.w("SearchVM", "no se pudo leer '$que' del catálogo local: ${e.javaClass.simpleName}")
            Telemetry.logError("buscador.$que", e.javaClass.simpleName)
            catalogoIncompleto = true
            null
        }

    /**
     * Opens the line's session, then reads the three adult category id sets from the local
     * catalogue, each on its own: a failed read (leer logs it) empties only its own set.
     */
    private fun loadData() {
        viewModelScope.launch {
            credentialsProvider.loadUpstreamConfig()?.let {
                upstreamRepository.ensureSession(UpstreamCredentials(it.first.orEmpty(), it.second.orEmpty(), it.third.orEmpty()))
            }
            adultLiveCategoryIds = leer("categorias.canales") { catalogCacheDao.categoriasAdultasEnVivo() }.orEmpty()
            adultVodCategoryIds = leer("categorias.peliculas") { catalogCacheDao.categoriasAdultasPeliculas() }.orEmpty()
            adultSeriesCategoryIds = leer("categorias.series") { catalogCacheDao.categoriasAdultasSeries() }.orEmpty()
            // Normaliza el catálogo antes de marcar las categorías como listas; un fallo aquí se ignora.
            runCatching { normalizacionPendiente.ejecutar() }
            categoriasListas = true
            categoriasIlegibles = catalogoIncompleto
        }
    }

    /**
     * Normalizes and splits the query, runs one cache query per section the scope allows, and
     * scores each section. Each failed read adds an empty section and sets catalogoIncompleto.
     */
    suspend fun performSearch(query: String, scope: SearchScope): SearchResults {
        val consulta = SearchQueryUtils.normalizeQuery(query)
        val tokens = SearchQueryUtils.splitTerms(consulta)
        // A query with no terms never reaches the cache.
        if (tokens.isEmpty()) return SearchResults.EMPTY

        val mascaras = Tokenizer(tokens)

        // Una consulta por lateral.
        val liveRaw = if (scope == SearchScope.GLOBAL || scope == SearchScope.LIVE) {
            // Only GLOBAL and LIVE read channels.
            leer("canales") { catalogCacheDao.buscarCanales(tokens, adultLiveCategoryIds) }.orEmpty()
        } else {
            emptyList()
        }

        // ACTORS and DIRECTORS read movies and series but never live channels.
        val moviesRaw = if (
            scope == SearchScope.GLOBAL ||
            scope == SearchScope.MOVIES ||
            scope == SearchScope.ACTORS ||
            scope == SearchScope.DIRECTORS
        ) {
            leer("peliculas") { catalogCacheDao.buscarPeliculas(tokens, adultVodCategoryIds) }.orEmpty()
        } else {
            emptyList()
        }

        val seriesRaw = if (
            scope == SearchScope.GLOBAL ||
            scope == SearchScope.SERIES ||
            scope == SearchScope.ACTORS ||
            scope == SearchScope.DIRECTORS
        ) {
            leer("series") { catalogCacheDao.buscarSeries(tokens, adultSeriesCategoryIds) }.orEmpty()
        } else {
            emptyList()
        }

        // Si la búsqueda ya fue cancelada, se abandona antes de puntuar.
        currentCoroutineContext().ensureActive()

        // Los canales se comparan solo por nombre.
        return SearchResults(
            puntuar(liveRaw, tokens, mascaras, consulta, scope, soloNombre = true),
            puntuar(moviesRaw, tokens, mascaras, consulta, scope, soloNombre = false),
            puntuar(seriesRaw, tokens, mascaras, consulta, scope, soloNombre = false),
            true
        )
    }

    /** Filtra, puntúa y ordena una lista cruda; la lista visible se corta en 50 filas. */
    private fun puntuar(
        filas: List<ResultadoBusqueda>,
        tokens: List<String>,
        mascaras: Tokenizer,
        consulta: String,
        scope: SearchScope,
        soloNombre: Boolean
    ): Section {
        // Adult names are dropped before scoring, so they count neither in the total nor in the
        // list.
        val todo = filas.asSequence()
            .filterNot { isAdultName(it.name) }
            .mapNotNull { fila ->
                val nombre = fila.nameNorm ?: fila.name
                // For channels, cast, director and genre are passed as null, so only the name can
                // match.
                val coincidencia = scoreItem(
                    tokens = tokens,
                    mascaras = mascaras,
                    consultaCompleta = consulta,
                    nombre = nombre,
                    castBlob = if (soloNombre) null else fila.castNorm,
                    directorBlob = if (soloNombre) null else fila.directorNorm,
                    generoBlob = if (soloNombre) null else fila.genreNorm
                )
                // «Por actor» y «Por director» solo aceptan filas que coinciden en ese campo.
                if (coincidencia.score == 0 ||
                    scope == SearchScope.ACTORS && MatchField.CAST !in coincidencia.fields ||
                    scope == SearchScope.DIRECTORS && MatchField.DIRECTOR !in coincidencia.fields
                ) {
                    // A zero score removes the row. Under ACTORS or DIRECTORS, a row whose match
                    // fields lack CAST or DIRECTOR is removed too.
                    null
                } else {
                    // El nivel del nombre es el más débil entre los términos.
                    val nivel = if (!nombre.isNullOrEmpty() && tokens.isNotEmpty()) {
                        // Example: for the name "the godfather", token "god" fails the whole-word
                        // test, but "\bgod" matches at "godfather", giving INICIO; token "father"
                        // only passes contains, giving TROZO.
                        var peor = MatchLevel.PALABRA
                        for (token in tokens) {
                            val literal = Regex.escape(token)
                            val nivelToken = when {
                                Regex("\\b" + literal + "\\b").containsMatchIn(nombre) -> MatchLevel.PALABRA
                                Regex("\\b" + literal).containsMatchIn(nombre) -> MatchLevel.INICIO
                                nombre.contains(token) -> MatchLevel.TROZO
                                else -> MatchLevel.NINGUNA
                            }
                            if (nivelToken == MatchLevel.NINGUNA) {
                                peor = MatchLevel.NINGUNA
                                break
                            }
                            // peer keeps the lowest level by enum order, starting from PALABRA,
                            // and any token with NINGUNA ends the loop.
                            if (nivelToken < peor) {
                                peor = nivelToken
                            }
                        }
                        peor
                    } else {
                        MatchLevel.NINGUNA
                    }
                    Puntuado(fila, coincidencia.score, nivel, nombre)
                }
            }
            .toList()

        // Rows are sorted by score descending, then by level descending (higher enum order first),
        // then by campo ascending.
        val ordenadas = todo
            .sortedWith(
                compareByDescending<Puntuado> { it.puntaje }
                    .thenByDescending { it.nivel }
                    .thenBy { it.campo }
            )
            .map { it.fila }

        val lista = ordenadas.take(50)

        // Counts the raw rows from the cache, before the adult-name filter and scoring, so a
        // result can reach 500 even when fewer rows are shown.
        val llego500 = filas.size >= 500
        return Section(lista, todo.size, llego500, ordenadas)
    }

    /** Puntúa una fila contra los términos y dice en qué campos coincidió. */
    private fun scoreItem(
        tokens: List<String>,
        mascaras: Tokenizer,
        consultaCompleta: String,
        nombre: String?,
        castBlob: String?,
        directorBlob: String?,
        generoBlob: String?
    ): ScoreResult {
        // An empty token list always scores zero.
        if (tokens.isEmpty()) return ScoreResult(0, emptySet())

        // Every field goes through the same normalizer, and a missing field becomes an empty
        // string that never matches.
        val nombreNorm = nombre?.let { AdultContentFilter.normalizeText(it) }.orEmpty()
        val generoNorm = generoBlob?.let { AdultContentFilter.normalizeText(it) }.orEmpty()
        val castNorm = castBlob?.let { AdultContentFilter.normalizeText(it) }.orEmpty()
        val directorNorm = directorBlob?.let { AdultContentFilter.normalizeText(it) }.orEmpty()

        val campos = mutableSetOf<MatchField>()

        // The whole normalized query is compared by substring. A phrase in the name gives 20 and
        // one in cast or director gives 15 each, while one found only in the genre adds no points.
        var bonificacionFrasePura = 0
        // Con dos o más términos, la consulta completa tiene que aparecer en algún campo.
        if (tokens.size >= 2 &&
            (nombreNorm.contains(consultaCompleta) ||
                castNorm.contains(consultaCompleta) ||
                directorNorm.contains(consultaCompleta) ||
                generoNorm.contains(consultaCompleta))
        ) {
            if (nombreNorm.contains(consultaCompleta)) {
                bonificacionFrasePura = 20
                campos.add(MatchField.NAME)
            }
            if (castNorm.contains(consultaCompleta)) {
                bonificacionFrasePura += 15
                campos.add(MatchField.CAST)
            }
            if (directorNorm.contains(consultaCompleta)) {
                bonificacionFrasePura += 15
                campos.add(MatchField.DIRECTOR)
            }
        } else if (tokens.size >= 2) {
            // A multi-word query whose full phrase appears in no field scores zero, even if each
            // word appears separately.
            return ScoreResult(0, emptySet())
        }

        // Only the first field that holds every token counts. Example: "star wars" against the
        // name "star wars iv" gives 2*3 = 6 here, plus the 20-point phrase bonus, for 26.
        var bonificacionContiguo = 0
        if (nombreNorm.isNotEmpty() && tokens.all { mascaras.containsWord(nombreNorm, it) }) {
            campos.add(MatchField.NAME)
            bonificacionContiguo = tokens.size * 3
        } else if (castNorm.isNotEmpty() && tokens.all { mascaras.containsWord(castNorm, it) }) {
            campos.add(MatchField.CAST)
            bonificacionContiguo = tokens.size * 2
        } else if (directorNorm.isNotEmpty() && tokens.all { mascaras.containsWord(directorNorm, it) }) {
            campos.add(MatchField.DIRECTOR)
            bonificacionContiguo = tokens.size * 2
        } else if (generoNorm.isNotEmpty() && tokens.all { mascaras.containsWord(generoNorm, it) }) {
            campos.add(MatchField.GENRE)
            bonificacionContiguo = tokens.size
        }

        // Reached only when neither bonus applied. Each token takes its best field score, and the
        // row needs every token to match somewhere.
        if (bonificacionContiguo == 0 && bonificacionFrasePura == 0) {
            // Término por término: cada uno tiene que coincidir en algún campo.
            var bonusAcumulado = 0
            var tokensMatched = 0
            val camposPorToken = mutableSetOf<MatchField>()

            for (token in tokens) {
                val matchNombre = nombreNorm.isNotEmpty() && mascaras.containsWord(nombreNorm, token)
                val matchCast = castNorm.isNotEmpty() && mascaras.containsWord(castNorm, token)
                val matchDirector = directorNorm.isNotEmpty() && mascaras.containsWord(directorNorm, token)
                val matchGenero = generoNorm.isNotEmpty() && mascaras.containsWord(generoNorm, token)

                var tokenScore = 0
                if (matchNombre) {
                    tokenScore = maxOf(tokenScore, 3)
                    camposPorToken.add(MatchField.NAME)
                }
                if (matchCast) {
                    tokenScore = maxOf(tokenScore, 2)
                    camposPorToken.add(MatchField.CAST)
                }
                if (matchDirector) {
                    tokenScore = maxOf(tokenScore, 2)
                    camposPorToken.add(MatchField.DIRECTOR)
                }
                if (matchGenero) {
                    tokenScore = maxOf(tokenScore, 1)
                    camposPorToken.add(MatchField.GENRE)
                }

                if (tokenScore > 0) tokensMatched++
                bonusAcumulado += tokenScore
            }

            // One unmatched token makes the whole row score zero.
            if (tokensMatched < tokens.size) return ScoreResult(0, emptySet())

            camposPorToken.forEach { campos.add(it) }
            // Integer division: one token in the name (3) and one in the cast (2) give 5/2 = 2,
            // while a single genre-only token gives 1/2 = 0 and is dropped.
            return ScoreResult(bonusAcumulado / 2, campos)
        }

        // Example: a single token found only in the director gives 1*2 = 2 with the field set
        // {DIRECTOR}.
        return ScoreResult(bonificacionContiguo + bonificacionFrasePura, campos)
    }

    /** Repite la búsqueda en segundo plano mientras la consulta y el ámbito sigan siendo los mismos. */
    fun vigilarElCatalogo(query: String, scope: SearchScope) {
        // Only one retry loop runs at a time; a new failed search replaces the previous loop.
        vigilanciaDelCatalogo?.cancel()
        val vigilancia = ScreenRecovery(PantallaDeError.BUSCADOR_CATALOGO_ILEGIBLE.id)
        vigilanciaDelCatalogo = viewModelScope.launch {
            // Stops on cancellation, or on the first attempt that reads every section. Each
            // attempt waits its backoff first.
            vigilancia.retryWithBackoff {
                // If the query or scope changed during the wait, the loop ends without searching,
                // because a newer search owns the state.
                if (_uiState.value.query != query || _uiState.value.scope != scope) return@retryWithBackoff true

                catalogoIncompleto = false
                val results = performSearch(query, scope)
                // Checked again after the search, since the text may have changed while it ran.
                if (_uiState.value.query != query || _uiState.value.scope != scope) return@retryWithBackoff true
                // Only sections with results are replaced, so a section that fails again keeps the
                // rows it showed before.
                if (results.live.count > 0) {
                    _uiState.update { it.copy(liveChannels = results.live.rows, totalLive = results.live.count) }
                }
                if (results.movies.count > 0) {
                    _uiState.update { it.copy(movies = results.movies.rows, totalMovies = results.movies.count) }
                }
                if (results.series.count > 0) {
                    _uiState.update { it.copy(series = results.series.rows, totalSeries = results.series.count) }
                }
                // catalogoIncompleto was reset before this attempt, so false here means every
                // section was read.
                if (!catalogoIncompleto) {
                    _uiState.update { it.copy(fallo = false) }
                }
                !catalogoIncompleto
            }
        }
    }

    fun appendChar(c: Char) {
        // Goes through updateQuery, so each keystroke can trigger a search.
        updateQuery(_uiState.value.query + c)
    }

    fun backspace() {
        val cur = _uiState.value.query
        // Backspace on empty text does nothing and emits nothing.
        if (cur.isEmpty()) return
        updateQuery(cur.dropLast(1))
    }

    fun clearHistory() {
        viewModelScope.launch { historyRepository.clearHistory() }
    }

    /** Pide la cabecera de una película o serie; los canales en vivo no tienen. */
    fun enfocar(tipo: String, id: Int) {
        // Live channels never set a header request.
        if (tipo == "live") return
        pedidoDeCabecera.value = tipo to id
    }

    /** Búsqueda inmediata con el texto y el ámbito actuales, si el texto deja algún término. */
    fun forzarBusqueda() {
        val query = _uiState.value.query
        // Unlike the typing path, any single term is enough here, even one shorter than three
        // letters.
        if (SearchQueryUtils.splitTerms(SearchQueryUtils.normalizeQuery(query)).isEmpty()) return
        lanzarBusqueda(query, _uiState.value.scope)
    }

    fun rememberSelection() {
        // Nothing is stored while history is off, and the stored text is the trimmed query.
        if (!historyEnabled.value) return
        val query = _uiState.value.query.trim()
        if (query.isNotEmpty()) {
            viewModelScope.launch { historyRepository.addQuery(query) }
        }
    }

    fun removeFromHistory(query: String) {
        viewModelScope.launch { historyRepository.removeQuery(query) }
    }

    fun setQuery(q: String) {
        updateQuery(q)
    }

    fun setScope(scope: SearchScope) {
        // Choosing the current scope again is a no-op and starts no search.
        if (_uiState.value.scope == scope) return
        _uiState.update { it.copy(scope = scope) }
        val query = _uiState.value.query
        // Any non-blank text relaunches the search in the new scope directly, skipping the
        // three-letter check.
        if (query.isNotBlank()) {
            lanzarBusqueda(query, scope)
        }
    }

    /** Divide la consulta en términos igual que la búsqueda. */
    internal fun tokensDe(consulta: String): List<String> =
        SearchQueryUtils.splitTerms(SearchQueryUtils.normalizeQuery(consulta))

    /**
     * The state is updated before emitting, so uiState.query already holds the new text when the
     * collector and the retry loop compare against it.
     */
    fun updateQuery(query: String) {
        _uiState.update { it.copy(query = query) }
        _queryFlow.tryEmit(query)
    }
}

package com.dorvivik.feature.epg

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.SurfaceView
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.compose.state.a_2
import app.devicekey.UpstreamConfigLoader
import app.livetv.AspectMode
import app.livetv.AvisoDeLista
import app.livetv.BufferWatchdogCoroutine
import app.livetv.CategoriaDelDirecto
import app.livetv.CustomDataSourceFactory
import app.livetv.EpgProgram
import app.livetv.EstadoDelDirecto
import app.livetv.GuideAction
import app.livetv.GuideZone
import app.livetv.LifecycleStateOrdinals
import app.livetv.ListZone
import app.livetv.LiveTvDispatchAction
import app.livetv.LiveTvHistoryKeys
import app.livetv.LiveTvUiState
import app.livetv.LiveTvWatchdogLambda
import app.livetv.LoadCategoryChannels
import app.livetv.LoadEventListener
import app.livetv.NavKey
import app.livetv.OpenGuideAction
import app.livetv.PickCategoryAction
import app.livetv.PlaybackWatchdogEffect
import app.livetv.PreviewChannelAction
import app.livetv.ProgramUtils
import app.livetv.RespaldoDeLaGuia
import app.livetv.ScrollSynopsisAction
import app.livetv.ViewMode
import app.livetv.ViewModelTransferListener
import app.livetv.WatchChannelAction
import app.livetv.abrirCanal
import app.livetv.liveTvPrefs
import app.pinlock.PinLockManager
import app.player.BufferProfile
import app.player.PlaybackErrorMapper
import app.player.VlcPlayer
import app.settings2.UserSettings
import app.telemetry.Telemetry
import app.vpn.ChannelRegistry
import app.vpn.ChannelSource
import app.vpn.ConfigConstants
import app.vpn.PlaybackWatch
import app.vpn.PlayerEngine
import app.vpn.BooleanHolder as VpnPlaybackGate
import com.dorvivik.core.model.UpstreamLiveStream
import app.livetv.formatCategories
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.model.UpstreamCategory
import com.dorvivik.core.network.EpgRepository
import com.dorvivik.core.network.PlayerHttpClient
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.LiveStreamEntity
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tunnel.TunnelMonitor
import kotlinx.coroutines.delay
import livetv.ChannelLoadWatcher
import loading.LoadGuard
import com.dorvivik.app.ChannelLoadRequest
import okhttp3.OkHttpClient

/**
 * Drives the live TV screen (the channel list, the full-screen channel and the guide): it loads
 * the categories and channels from the catalogue cache and then the line server, plays the chosen
 * channel with ExoPlayer (or libVLC on the devices and channels that need it), zaps with a
 * debounce, keeps the guide, guards the adult categories with the parental PIN and watches the
 * picture, the position and the buffer to reopen a stream that freezes.
 */
@HiltViewModel
class LiveTvViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val upstreamRepository: UpstreamRepository,
    val credentialsProvider: UpstreamConfigLoader,
    val cacheDao: CatalogCacheDao,
    val epgRepository: EpgRepository,
    val userSettings: UserSettings,
    val vpnPlaybackGate: VpnPlaybackGate,
    val avisos: AvisosRepository,
    val controlParental: PinLockManager,
    @PlayerHttpClient private val okHttpClient: OkHttpClient,
) : ViewModel() {

    @JvmField val _uiState = MutableStateFlow(
        LiveTvUiState(
            null, false, false, true,
            EstadoDelDirecto(
                ViewMode.LISTA, ListZone.CATEGORIAS, 0, 0, GuideZone.REJILLA, 0, 0L, 0L, 0L,
                ViewMode.LISTA, AspectMode.NADA,
            ),
            emptyList(), emptyList(), emptyMap(), emptyMap(), null, false, null, false, null, 0, null,
            null, false, null,
        ),
    )
    val uiState: StateFlow<LiveTvUiState> = _uiState.asStateFlow()

    private val _showExitBanner = MutableStateFlow(false)
    val showExitBanner: StateFlow<Boolean> = _showExitBanner.asStateFlow()

    private val _reproductor = MutableStateFlow<ExoPlayer?>(null)
    val reproductor: StateFlow<ExoPlayer?> = _reproductor.asStateFlow()

    private val _enVlc = MutableStateFlow(false)
    val enVlc: StateFlow<Boolean> = _enVlc.asStateFlow()

    val llenarPantalla: StateFlow<Boolean> =
        userSettings.llenarDeConfiguracion.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The full synopsis panel scrolls its description by each step sent here (▲▼ while it is open). */
    val desplazarSinopsis = MutableSharedFlow<Int>(extraBufferCapacity = 8)

    var exoPlayer: ExoPlayer? = null
        set(value) {
            field = value
            _reproductor.value = value
        }
    var vlc: VlcPlayer? = null
    var superficieVlc: SurfaceView? = null
    private var tamanoSuperficieVlc: Pair<Int, Int>? = null

    // Catalogue.
    var historial: List<Int> = emptyList()
    var categoriasAdultas: Set<String> = emptySet()
    var ultimoFalloDeLista: String? = null
    var falloAlLeerLaCategoria = false
    var zapeo: List<UpstreamLiveStream> = emptyList()
    var categoriaDeZapeo: String? = null

    // Settings and shared state, written by the collectors.
    @JvmField @Volatile var cachedBufferProfile = BufferProfile.BALANCED
    @JvmField @Volatile var cachedSuperBannerMs = 5_000L
    @JvmField @Volatile var wasPlayingBeforeVpnLoss = false
    @JvmField val duenoEnPantalla = Any()

    // What the loads of the current stream report.
    @Volatile var bytesCargados = 0L
    @Volatile var codigoUltimoTrozo = 0
    @Volatile var codigoUltimaLista = 0
    @Volatile var sesionCerrada = false
    @Volatile var urlConToken: String? = null
    @Volatile var ultimoByteMs = 0L

    // Watchdogs.
    var hasPlayedSuccessfully = false
    var lastKnownPosition = -1L
    var stalePositionCount = 0
    var avanceSeguidoMs = 0L
    var imagenDesdeElUltimoCorte = false
    var motivoDelUltimoRehecho: String? = null
    val motor = Motor()
    val vigilanteDeImagen = PlaybackWatch()
    val vetadosDelReproductor = LinkedHashSet<String>()
    var reaperturaDesdeMs: Long? = null
    var reaperturaJob: Job? = null
    val canalesSinVlcDeLaFamilia = LinkedHashSet<String>()

    /** libVLC plays the live channels on the device families that decode them badly with ExoPlayer. */
    val motorDeLaFamilia: PlayerEngine = motorPara(Build.MODEL.orEmpty())

    // Zapping.
    @Volatile var zapeoPendiente = false
    var rafagaPedidos = 0
    var rafagaPasados = 0
    private var ultimoZapeoMs: Long? = null
    private var zapeoJob: Job? = null

    /** The limits of the fallback guide fetched from the line server. */
    val respaldoDeLaGuia = RespaldoDeLaGuia { SystemClock.elapsedRealtime() }

    private var cargaJob: Job? = null
    private val guardaDeLaLista = LoadGuard()
    private var listaJob: Job? = null
    private var cartelJob: Job? = null
    private var posicionJob: Job? = null
    private var imagenJob: Job? = null
    private var bufferJob: Job? = null
    private var arranqueMs = 0L

    /** The stream id of the channel on screen, or null with none. */
    val currentPlayingStreamId: Int?
        get() = _uiState.value.currentChannel?.streamId

    init {
        // Buffer profile, banner time, VPN gate, guide version, content cache and guide clock.
        for (kind in 0..5) viewModelScope.launch { LiveTvWatchdogLambda(kind, this@LiveTvViewModel).invoke() }
    }

    // ---- loading --------------------------------------------------------------------------

    /** Loads the categories, then opens [mode]'s channel in full screen, or the list when it is negative. */
    fun load(context: Context, mode: Int) {
        if (cargaJob?.isActive == true) return
        _uiState.update { it.copy(loading = true) }
        cargaJob = viewModelScope.launch {
            cargarCanales()
            elegirCanalInicial(mode.takeIf { it >= 0 })
        }
    }

    /** The categories, from the catalogue cache or else the line server (moved from m0_2, kind 3). */
    suspend fun cargarCanales() {
        try {
            val credentials = credentialsProvider.loadUpstreamConfig()
            if (credentials != null) {
                upstreamRepository.ensureSession(
                    UpstreamCredentials(credentials.first.orEmpty(), credentials.second.orEmpty(), credentials.third.orEmpty())
                )
            }
            val cached = cacheDao.getAllLiveCategories()
            var aviso: AvisoDeLista? = null
            // The local cache wins whenever it has rows, and the provider is asked only when the
            // cache is empty. Cached categories carry no value in the third field.
            val categories: List<UpstreamCategory> = if (cached.isNotEmpty()) {
                cached.map { entity -> UpstreamCategory(entity.categoryId, entity.name, null) }
            } else {
                try {
                    upstreamRepository.getLiveCategories()
                } catch (e: Exception) {
                    ultimoFalloDeLista = "categorias: " + e.javaClass.simpleName
                    Log.w(
                        "LiveTvVM",
                        "categorías de canales: el proveedor no contestó (" + e.javaClass.simpleName + ")"
                    )
                    Telemetry.logError("livetv.categorias", e.javaClass.simpleName)
                    aviso = AvisoDeLista.NO_SE_PUDO_CARGAR
                    emptyList()
                }
            }
            // A failed fetch already set NO_SE_PUDO_CARGAR and keeps it. An empty list without an
            // error becomes SIN_CANALES.
            if (categories.isEmpty() && aviso == null) {
                Log.w("LiveTvVM", "el proveedor no sirve ninguna categoría de canales a esta línea")
                Telemetry.logError("livetv.categorias", "sin categorias")
                aviso = AvisoDeLista.SIN_CANALES
            }
            historial = cargarHistorial()
            // A category with a null name is grouped with an empty name, not dropped.
            val pairs = categories.map { category -> Pair(category.categoryId, category.categoryName ?: "") }
            val entries = formatCategories(ArrayList(pairs), historial.isNotEmpty())
            categoriasAdultas = entries
                .filter { it.esAdultos }
                .map { it.id }
                .toSet()
            val avisoFinal = aviso
            _uiState.update {
                // When there is no new notice, the previous avisoDeLista is kept rather than
                // cleared.
                it.copy(loading = false, categorias = entries, catalogError = avisoFinal ?: it.catalogError)
            }
            // Watching starts only when a notice exists and grouping produced no entries.
            if (avisoFinal != null && entries.isEmpty()) {
                vigilarLaLista(avisoFinal)
            }
        } catch (e: Exception) {
            Log.e("LiveTvVM", "loadData FAILED: " + e.message)
            Telemetry.logError("livetv.carga", e.javaClass.simpleName)
            _uiState.update {
                it.copy(loading = false, catalogError = AvisoDeLista.NO_SE_PUDO_CARGAR)
            }
            vigilarLaLista(AvisoDeLista.NO_SE_PUDO_CARGAR)
        }
    }

    suspend fun elegirCanalInicial(canalId: Int?) {
        if (_uiState.value.categorias.isEmpty()) return
        abrirCanal(canalId)
    }

    /** Reads the recently watched channel ids, newest first. */
    suspend fun cargarHistorial(): List<Int> = runCatching {
        val raw = context.liveTvPrefs.data.first()[LiveTvHistoryKeys.HISTORIAL_CATEGORIAS].orEmpty()
        raw.split(',').mapNotNull { it.trim().toIntOrNull() }
    }.getOrDefault(emptyList())

    private fun anotarEnHistorial(streamId: Int) {
        historial = (listOf(streamId) + historial.filter { it != streamId }).take(MAX_HISTORIAL)
        val guardar = historial.map { it.toString() }
        viewModelScope.launch {
            runCatching {
                context.liveTvPrefs.edit { app.livetv.SaveCategoriesAction(guardar).invoke(it) }
            }
        }
    }

    /**
     * Keeps retrying the category load while the list stays empty, with [aviso] on screen: each
     * pass runs under [guardaDeLaLista] with its watcher beside it, which shows the loading notice
     * when the pass is slow; once the channels come back the list loads itself (moved from
     * AppCoroutineBlock, kind 14).
     */
    fun vigilarLaLista(aviso: AvisoDeLista) {
        _uiState.update { it.copy(catalogError = aviso) }
        if (listaJob?.isActive == true) return
        listaJob = viewModelScope.launch {
            var espera = 5_000L
            while (_uiState.value.categorias.isEmpty()) {
                kotlinx.coroutines.delay(espera)
                espera = (espera * 2).coerceAtMost(60_000L)
                val vigia = launch(block = ChannelLoadWatcher(guardaDeLaLista, this@LiveTvViewModel, null, 1))
                try {
                    guardaDeLaLista.runExclusive(ChannelLoadRequest(this@LiveTvViewModel, null, 4))
                } finally {
                    vigia.cancel()
                    _uiState.update { it.copy(loading = false) }
                }
            }
            Log.w(TAG, "Los canales vuelven: la lista se carga sola")
            runCatching { Telemetry.logAction("directo:lista_vuelve_sola") }
            _uiState.update { it.copy(catalogError = null) }
            if (_uiState.value.currentChannel == null) elegirCanalInicial(null)
        }
    }

    /** The retry button of the catalogue error. */
    fun reintentarCanales() {
        _uiState.update { it.copy(loading = true, catalogError = null) }
        viewModelScope.launch {
            cargarCanales()
            elegirCanalInicial(null)
        }
    }

    suspend fun canalesDe(categoria: CategoriaDelDirecto): List<UpstreamLiveStream> =
        LoadCategoryChannels(this, categoria).invoke()

    suspend fun obtenerCanal(id: Int): UpstreamLiveStream? =
        runCatching { cacheDao.getLiveStreamById(id) }.getOrNull()?.let { canalDe(it) }

    // ---- guide ----------------------------------------------------------------------------

    /** Loads the guide of [canales] for the next hours from the stored EPG. */
    suspend fun cargarProgramas(canales: List<UpstreamLiveStream>) {
        val ids = canales.mapNotNull { it.epgChannelId?.takeIf { id -> id.isNotBlank() } }
        if (ids.isEmpty()) return
        val ahora = ahora()
        val programas = runCatching { epgRepository.programasEntre(ids, ahora - GUIA_ATRAS_S, ahora + GUIA_ADELANTE_S) }
            .getOrDefault(emptyMap())
            .mapValues { (_, lista) ->
                ProgramUtils.trimOverlaps(
                    ArrayList(lista.map { EpgProgram(it.title, it.startTimestamp, it.endTimestamp, it.description, it.category) }),
                )
            }
        if (programas.isNotEmpty()) _uiState.update { it.copy(programas = it.programas + programas) }
    }

    /** Re-reads the guide of the channels on screen; [motivo] says what asked for it. */
    fun releerLaGuia(motivo: String) {
        runCatching { Telemetry.logAction("directo:guia:$motivo") }
        viewModelScope.launch { cargarProgramas(_uiState.value.canales) }
    }

    /** Epoch seconds, the unit of the guide. */
    fun ahora(): Long = System.currentTimeMillis() / 1_000

    // ---- keys -----------------------------------------------------------------------------

    /** Handles a key of the live TV screen; [navigate] leaves the screen. */
    fun pulsar(tecla: NavKey, navigate: () -> Unit) {
        val estado = _uiState.value
        if (estado.playerErrorKind != null && estado.nav.modo == ViewMode.PANTALLA_COMPLETA) {
            pulsarEnError(tecla)
            return
        }
        // The catalogue error's dialog is up: OK is its retry.
        if (tecla == NavKey.OK && estado.catalogError != null && estado.canales.isEmpty()) {
            reintentarCanales()
            return
        }
        when (estado.nav.modo) {
            ViewMode.LISTA -> pulsarEnLista(tecla, navigate)
            ViewMode.PANTALLA_COMPLETA -> pulsarEnPantallaCompleta(tecla)
            ViewMode.GUIA -> pulsarEnGuia(tecla)
        }
    }

    private fun pulsarEnLista(tecla: NavKey, navigate: () -> Unit) {
        val nav = _uiState.value.nav
        when (tecla) {
            NavKey.ARRIBA, NavKey.ABAJO -> {
                val paso = if (tecla == NavKey.ARRIBA) -1 else 1
                if (nav.zonaLista == ListZone.CATEGORIAS) ejecutar(PickCategoryAction(nav.categoria + paso))
                else ejecutar(PreviewChannelAction(nav.canal + paso))
            }
            NavKey.CANAL_MAS -> zapear(1)
            NavKey.CANAL_MENOS -> zapear(-1)
            NavKey.DERECHA -> if (_uiState.value.canales.isNotEmpty()) ponerNav { it.copy(zonaLista = ListZone.CANALES) }
            NavKey.IZQUIERDA -> ponerNav { it.copy(zonaLista = ListZone.CATEGORIAS) }
            NavKey.OK -> if (nav.zonaLista == ListZone.CATEGORIAS) {
                if (_uiState.value.canales.isNotEmpty()) ponerNav { it.copy(zonaLista = ListZone.CANALES) }
            } else {
                ejecutar(WatchChannelAction(nav.canal))
            }
            NavKey.MENU -> ejecutar(OpenGuideAction(true, true))
            NavKey.ATRAS -> confirmarSalida(navigate)
        }
    }

    private fun pulsarEnPantallaCompleta(tecla: NavKey) {
        val nav = _uiState.value.nav
        when (tecla) {
            NavKey.ARRIBA, NavKey.CANAL_MAS -> if (nav.info == AspectMode.COMPLETA) ejecutar(ScrollSynopsisAction(-1)) else zapear(1)
            NavKey.ABAJO, NavKey.CANAL_MENOS -> if (nav.info == AspectMode.COMPLETA) ejecutar(ScrollSynopsisAction(1)) else zapear(-1)
            NavKey.OK -> if (_uiState.value.isReconnecting && _uiState.value.faseReconexion == ChannelSource.INSISTIENDO) {
                retryCurrentChannel()
            } else ponerNav {
                it.copy(info = if (it.info == AspectMode.NADA || it.info == AspectMode.VISIBLE) AspectMode.COMPLETA else AspectMode.NADA)
            }
            NavKey.DERECHA, NavKey.IZQUIERDA -> mostrarCartel()
            NavKey.MENU -> ejecutar(OpenGuideAction(true, true))
            NavKey.ATRAS -> if (nav.info != AspectMode.NADA) {
                ponerNav { it.copy(info = AspectMode.NADA) }
            } else {
                ponerNav { it.copy(modo = ViewMode.LISTA, zonaLista = ListZone.CANALES) }
            }
        }
    }

    private fun pulsarEnGuia(tecla: NavKey) {
        val nav = _uiState.value.nav
        when (tecla) {
            NavKey.ARRIBA, NavKey.ABAJO -> {
                val paso = if (tecla == NavKey.ARRIBA) -1 else 1
                if (nav.zonaGuia == GuideZone.PESTANAS) ejecutar(PickCategoryAction(nav.categoria + paso))
                else ejecutar(PreviewChannelAction(nav.canal + paso))
            }
            NavKey.IZQUIERDA -> if (nav.cursor <= ahora()) {
                ponerNav { it.copy(zonaGuia = GuideZone.PESTANAS) }
            } else {
                ponerNav { it.copy(cursor = (it.cursor - PASO_GUIA_S).coerceAtLeast(ahora())) }
            }
            NavKey.DERECHA -> if (nav.zonaGuia == GuideZone.PESTANAS) {
                ponerNav { it.copy(zonaGuia = GuideZone.REJILLA) }
            } else {
                ponerNav { it.copy(cursor = it.cursor + PASO_GUIA_S) }
            }
            NavKey.OK -> if (nav.zonaGuia == GuideZone.PESTANAS) ponerNav { it.copy(zonaGuia = GuideZone.REJILLA) }
            else ejecutar(WatchChannelAction(nav.canal))
            NavKey.CANAL_MAS -> zapear(1)
            NavKey.CANAL_MENOS -> zapear(-1)
            NavKey.MENU, NavKey.ATRAS -> ponerNav { it.copy(modo = it.guiaDesde) }
        }
    }

    private fun pulsarEnError(tecla: NavKey) {
        when (tecla) {
            NavKey.IZQUIERDA -> _uiState.update { it.copy(errorElegido = (it.errorElegido - 1).coerceAtLeast(0)) }
            NavKey.DERECHA -> _uiState.update { it.copy(errorElegido = it.errorElegido + 1) }
            NavKey.CANAL_MAS, NavKey.ARRIBA -> zapear(1)
            NavKey.CANAL_MENOS, NavKey.ABAJO -> zapear(-1)
            NavKey.OK -> retryCurrentChannel()
            else -> {
                _uiState.update { it.copy(playerErrorKind = null, errorElegido = 0) }
                ponerNav { it.copy(modo = ViewMode.LISTA, zonaLista = ListZone.CANALES) }
            }
        }
    }

    /** Runs what a key asked for besides moving the focus. */
    private fun ejecutar(accion: GuideAction) {
        when (accion) {
            is PickCategoryAction -> elegirCategoria(accion.index)
            is PreviewChannelAction -> moverEnLaLista(accion.index)
            is WatchChannelAction -> verCanal(accion.index)
            is ScrollSynopsisAction -> desplazar(accion.step)
            is OpenGuideAction -> {
                abrirGuia(_uiState.value.nav.modo)
                val canal = _uiState.value.currentChannel
                if (accion.placeOnCurrentChannel && canal != null) {
                    colocarEnCanalActualCallback(this, {}, canal, _uiState.value.canales)
                }
            }
        }
    }

    internal inline fun ponerNav(crossinline cambio: (EstadoDelDirecto) -> EstadoDelDirecto) {
        _uiState.update { it.copy(nav = cambio(it.nav)) }
    }

    private fun desplazar(paso: Int) {
        ponerNav { it.copy(programa = (it.programa + paso).coerceAtLeast(0)) }
        desplazarSinopsis.tryEmit(paso)
    }

    private fun abrirGuia(desde: ViewMode) {
        ponerNav { it.copy(modo = ViewMode.GUIA, guiaDesde = desde, zonaGuia = GuideZone.REJILLA, cursor = ahora()) }
        viewModelScope.launch { cargarProgramas(_uiState.value.canales) }
    }

    /** Moves to category [indice]; an adult one waits for the parental PIN first. */
    private fun elegirCategoria(indice: Int) {
        val categorias = _uiState.value.categorias
        if (categorias.isEmpty()) return
        val i = indice.coerceIn(0, categorias.lastIndex)
        val categoria = categorias[i]
        ponerNav { it.copy(categoria = i, canal = 0) }
        if (categoria.esAdultos && controlParental.isLocked()) {
            _uiState.update { it.copy(categoriaProtegida = true, canales = emptyList()) }
            return
        }
        _uiState.update { it.copy(categoriaProtegida = false) }
        viewModelScope.launch {
            val canales = canalesDe(categoria)
            if (_uiState.value.nav.categoria == i) {
                _uiState.update { it.copy(canales = canales) }
                viewModelScope.launch { cargarProgramas(canales) }
            }
        }
    }

    fun desbloquear() {
        _uiState.update { it.copy(categoriaProtegida = false) }
        elegirCategoria(_uiState.value.nav.categoria)
    }

    fun bloquear() {
        _uiState.update { it.copy(categoriaProtegida = false) }
        ponerNav { it.copy(zonaLista = ListZone.CATEGORIAS) }
    }

    private fun moverEnLaLista(indice: Int) {
        val canales = _uiState.value.canales
        if (canales.isEmpty()) return
        ponerNav { it.copy(canal = indice.coerceIn(0, canales.lastIndex)) }
    }

    private fun verCanal(indice: Int) {
        val canal = _uiState.value.canales.getOrNull(indice) ?: return
        zapeo = _uiState.value.canales
        categoriaDeZapeo = canal.categoryId
        ponerNav { it.copy(modo = ViewMode.PANTALLA_COMPLETA, canal = indice, info = AspectMode.VISIBLE) }
        if (canal.streamId != currentPlayingStreamId || exoPlayer == null && vlc == null) {
            guardarTiempoVisto()
            _uiState.update { it.copy(currentChannel = canal) }
            playChannel(canal)
        }
        mostrarCartel()
    }

    /** CH+/CH−: the next channel of the zapping list shows at once and plays after the debounce. */
    fun zapear(paso: Int) {
        val lista = zapeo.ifEmpty { _uiState.value.canales }
        if (lista.isEmpty()) return
        val actual = lista.indexOfFirst { it.streamId == currentPlayingStreamId }
        val siguiente = lista[Math.floorMod(actual + paso, lista.size)]
        rafagaPasados++
        zapeoPendiente = true
        val ahora = SystemClock.elapsedRealtime()
        val desdeElUltimo = ultimoZapeoMs?.let { ahora - it }
        ultimoZapeoMs = ahora
        guardarTiempoVisto()
        _uiState.update { it.copy(currentChannel = siguiente, playerErrorKind = null, errorElegido = 0) }
        if (_uiState.value.nav.modo == ViewMode.PANTALLA_COMPLETA) mostrarCartel()
        zapeoJob?.cancel()
        zapeoJob = viewModelScope.launch { playAfterZapDelay(desdeElUltimo, siguiente) }
    }

    /**
     * Plays [canal] once the zapping settles: 300 ms after a lone press, 1300 ms inside a burst
     * (presses under 2 s apart), then reports the burst (moved from AppCoroutineBlock, kind 13).
     */
    private suspend fun playAfterZapDelay(sinceLastZap: Long?, canal: UpstreamLiveStream) {
        val wait = if (sinceLastZap != null && sinceLastZap in 0L..2000L) 1300L else 300L
        delay(wait)
        zapeoPendiente = false
        rafagaPedidos = rafagaPedidos + 1
        playChannel(canal)
        delay(2000L)
        // The mark is sent only when rafagaPasados exceeds 1. Both counts are clamped to 0..999 so
        // the tag length stays bounded. The counters are reset afterwards in either case.
        if (rafagaPasados > 1) {
            runCatching {
                Telemetry.logAction(
                    "zapeo:directo:" + rafagaPasados.coerceIn(0, 999) +
                        ":" + rafagaPedidos.coerceIn(0, 999),
                )
            }
        }
        rafagaPasados = 0
        rafagaPedidos = 0
    }

    /** Shows the channel banner for the configured time. */
    fun mostrarCartel() {
        ponerNav { if (it.info == AspectMode.NADA) it.copy(info = AspectMode.VISIBLE) else it }
        cartelJob?.cancel()
        cartelJob = viewModelScope.launch {
            kotlinx.coroutines.delay(cachedSuperBannerMs)
            ponerNav { if (it.info == AspectMode.VISIBLE) it.copy(info = AspectMode.NADA) else it }
        }
    }

    /** Back from the list asks first; the second Back (or OK on the banner) leaves. */
    fun confirmarSalida(navigate: () -> Unit) {
        if (_showExitBanner.value) {
            _showExitBanner.value = false
            navigate()
        } else {
            _showExitBanner.value = true
        }
    }

    fun cancelarVolverAlInicio() {
        _showExitBanner.value = false
    }

    /** A long OK opens the report of the channel on screen. */
    fun abrirAvisoDelCanal() {
        val canal = _uiState.value.currentChannel ?: return
        val id = canal.streamId ?: return
        _uiState.update {
            it.copy(avisar = ObjetivoDeAviso(TipoDeAviso.CANAL, "canal:$id", canal.name.orEmpty().ifBlank { "Canal" }))
        }
    }

    fun cerrarAviso() {
        _uiState.update { it.copy(avisar = null) }
    }

    // ---- playback -------------------------------------------------------------------------

    /** Plays [canal], with ExoPlayer or libVLC, and remembers it in the history. */
    fun playChannel(canal: UpstreamLiveStream) {
        val id = canal.streamId ?: return
        val url = runCatching { upstreamRepository.getLiveStreamUrl(id) }.getOrNull() ?: return
        _uiState.update { it.copy(currentChannel = canal, isBuffering = true, arranqueDesdeMs = SystemClock.elapsedRealtime()) }
        anotarEnHistorial(id)
        reaperturaJob?.cancel()
        hasPlayedSuccessfully = false
        lastKnownPosition = -1L
        stalePositionCount = 0
        urlConToken = null
        sesionCerrada = false
        arranqueMs = SystemClock.elapsedRealtime()
        ultimoByteMs = 0L
        if (vlc != null) salirDeVlc()
        val player = exoPlayer ?: crearReproductor(vetadosDelReproductor)
        player.stop()
        // A channel with no programme now gets the line server's short guide.
        viewModelScope.launch { loadShortEpg(id, canal) }
        // Picks the engine for this channel and starts it.
        arrancarCanal(id, url)
    }

    /**
     * A channel with no programme now gets the line server's short guide as its fallback guide
     * (moved from MultiTaskSuspendLambda, kind 1).
     */
    private suspend fun loadShortEpg(contentId: Int, upstreamLiveStream: UpstreamLiveStream) {
        delay(2000L)
        val zFinished = ahora()
        // A blank channel id counts as no id, which gives an empty list and so no current program.
        val epgChannelId = upstreamLiveStream.epgChannelId?.takeUnless { it.isBlank() }
        val epgList =
            epgChannelId?.let { _uiState.value.programas[it] }
                ?: emptyList()

        // The tunnel check runs only when no program covers now, because && stops at the first
        // false.
        if (ProgramUtils.findProgramAt(epgList, zFinished) == null && TunnelMonitor.checkTunnelNow()
        ) {
            // At most one fallback fetch per channel every 15 minutes, and one every 3 seconds overall.
            val shouldProceed = synchronized(respaldoDeLaGuia) {
                val currentTime = respaldoDeLaGuia.clock.invoke()
                val lastAttemptTime = respaldoDeLaGuia.lastAttempts.get(contentId)
                val lastAttemptTime2 = respaldoDeLaGuia.lastAttemptAt

                // 900000 ms is 15 minutes per channel and 3000 ms is 3 seconds across all
                // channels. Long.MIN_VALUE means no attempt yet. Example: last global attempt at
                // 10000, now 12000, a gap of 2000 < 3000, so it is refused.
                val canProceed = (lastAttemptTime == null || currentTime - lastAttemptTime >= 900000L) &&
                                 (lastAttemptTime2 == Long.MIN_VALUE || currentTime - lastAttemptTime2 >= 3000L)

                if (canProceed) {
                    // The slot is taken before fetching, so a failed fetch still counts against
                    // both limits.
                    respaldoDeLaGuia.lastAttempts[contentId] = currentTime
                    respaldoDeLaGuia.lastAttemptAt = currentTime

                    // Above 500 entries the map is pruned with currentTime, inside the same lock.
                    if (respaldoDeLaGuia.lastAttempts.size > 500) {
                        respaldoDeLaGuia.lastAttempts.entries.removeAll { currentTime - it.value >= 900000L }
                    }
                }
                canProceed
            }

            if (shouldProceed) {
                val programs =
                    runCatching {
                        upstreamRepository
                            .getShortEpg(contentId)
                            .epgListings
                    }.getOrNull() ?: emptyList()

                val filteredPrograms =
                    programs.mapNotNull { entry ->
                        val start = entry.startTimestamp ?: return@mapNotNull null
                        // Entries missing either timestamp, or with stop <= start, are dropped. A
                        // null title becomes "".
                        val stop = entry.stopTimestamp ?: return@mapNotNull null
                        if (stop > start) {
                            EpgProgram(
                                entry.title ?: "",
                                start,
                                stop,
                                entry.description,
                                null
                            )
                        } else {
                            null
                        }
                    }

                // Telemetry failures are ignored. The tag ends in the count or "nada", for example
                // "directo:guia:respaldo:12", and is cut to 64 chars.
                runCatching {
                    Telemetry.logAction(
                        ("directo:guia:respaldo:" +
                            if (filteredPrograms.isEmpty()) "nada" else filteredPrograms.size).take(64),
                    )
                }

                // The state is left untouched when nothing usable came back.
                if (filteredPrograms.isNotEmpty()) {
                    _uiState.update { uiState ->
                        uiState.copy(
                            respaldo = uiState.respaldo +
                                Pair(contentId, ProgramUtils.trimOverlaps(ArrayList(filteredPrograms))),
                        )
                    }
                }
            }
        }
    }


    /**
     * Picks the engine for the channel [id] and starts [url] with it (moved from MultiStateLambda,
     * kind 27).
     */
    private fun arrancarCanal(id: Int, url: String) {
        this.vigilarLaImagen()
        // The channel key is "canal:" plus [id]. libVLC starts when the engine is not
        // ExoPlayer, the channel is not excluded from VLC and a VLC surface exists.
        // Otherwise the rescue preference can still pick VLC. Failing both, ExoPlayer
        // plays, and nothing starts if there is no ExoPlayer.
        if (!(this.motorDeLaFamilia === PlayerEngine.EXOPLAYER) && !this.canalesSinVlcDeLaFamilia.contains("canal:$id") && this.superficieVlc != null) {
            Log.w(
                "ETV_LIVE",
                "Familia Fire TV 4K: el directo con libVLC (${this.motorDeLaFamilia})",
            )
            this.arrancarVlc()
        } else if ((ChannelRegistry.entriesByChannel["canal:$id"]?.preferVlc == true) && !this.canalesSinVlcDeLaFamilia.contains("canal:$id") && this.superficieVlc != null) {
            this.arrancarVlc()
        } else {
            this.exoPlayer?.let { player ->
                player.setMediaItem(this.buildLiveMediaItem(url))
                player.prepare()
                player.play()
                this.startPositionWatchdog()
            }
        }
    }

    fun buildLiveMediaItem(url: String): MediaItem = MediaItem.Builder().setUri(url).build()

    private fun crearReproductor(vetados: Set<String>): ExoPlayer {
        val http = OkHttpDataSource.Factory(okHttpClient)
        val base = DefaultDataSource.Factory(context, http).setTransferListener(ViewModelTransferListener(this, 0))
        val fuente = CustomDataSourceFactory(base, a_2(this))
        val selector = MediaCodecSelector { mime, secure, tunneling ->
            MediaCodecSelector.DEFAULT.getDecoderInfos(mime, secure, tunneling).filter { it.name !in vetados }
        }
        val player = ExoPlayer.Builder(context, DefaultRenderersFactory(context).setMediaCodecSelector(selector))
            .setMediaSourceFactory(DefaultMediaSourceFactory(fuente))
            .build()
        player.addListener(Escucha(player))
        player.addAnalyticsListener(LoadEventListener(this))
        exoPlayer = player
        return player
    }

    /** Builds ExoPlayer again, without the decoders in [vetados], and replays the channel. */
    fun rehacerReproductor(vetados: Set<String>) {
        exoPlayer?.release()
        exoPlayer = null
        crearReproductor(vetados)
        _uiState.value.currentChannel?.let { playChannel(it) }
    }

    /** Starts the channel on screen with libVLC, on the surface the screen gave. */
    fun arrancarVlc() {
        val surface = superficieVlc ?: return
        val id = currentPlayingStreamId ?: return
        val url = urlConToken?.takeUnless { sesionCerrada }
            ?: runCatching { upstreamRepository.getLiveStreamUrl(id) }.getOrNull() ?: return
        exoPlayer?.stop()
        vlc?.release()
        val engine = VlcPlayer(
            context,
            {
                hasPlayedSuccessfully = true
                ultimoByteMs = SystemClock.elapsedRealtime()
                vistoDesdeMs = SystemClock.elapsedRealtime()
                _uiState.update { it.copy(isBuffering = false, arranqueDesdeMs = null, isReconnecting = false, playerErrorKind = null, faseReconexion = null, servicioSinRespuesta = false) }
            },
            { _uiState.update { it.copy(isBuffering = true) } },
            { LiveTvDispatchAction(this, url, 0).invoke() },
            { LiveTvDispatchAction(this, url, 1).invoke() },
            { _, _, _, _ -> },
        )
        vlc = engine
        _enVlc.value = true
        engine.start(url, surface, null, 0L, VLC_CACHING_MS, false)
        vigilarLaImagen()
        tamanoSuperficieVlc?.let { (w, h) -> engine.onVideoSizeChanged(w, h) }
    }

    /** Leaves libVLC and returns the channel to ExoPlayer. */
    fun salirDeVlc() {
        vlc?.release()
        vlc = null
        _enVlc.value = false
    }

    fun ponerSuperficieVlc(surface: SurfaceView) {
        superficieVlc = surface
    }

    fun alMedirLaSuperficieVlc(width: Int, height: Int) {
        tamanoSuperficieVlc = width to height
    }

    fun detachSurface() {
        salirDeVlc()
        superficieVlc = null
    }

    /** Opens the stream again after a cut; [motivo] says which watchdog asked. */
    fun volverAPedir(motivo: String) {
        val canal = _uiState.value.currentChannel ?: return
        val id = canal.streamId ?: return
        runCatching { Telemetry.logAction("directo:vuelve_a_pedir:$motivo") }
        if (reaperturaDesdeMs == null) reaperturaDesdeMs = SystemClock.elapsedRealtime()
        _uiState.update { it.copy(isReconnecting = true, faseReconexion = it.faseReconexion ?: ChannelSource.RECONECTANDO) }
        val url = urlConToken?.takeUnless { sesionCerrada }
            ?: runCatching { upstreamRepository.getLiveStreamUrl(id) }.getOrNull() ?: return
        val reapertura = PlaybackWatchdogEffect(if (vlc != null) 1 else 0, ESPERA_REAPERTURA_MS, this, if (vlc != null) "canal:$id" else url)
        reaperturaJob?.cancel()
        // The line's server is asked first whether it answers (if not, the notice says so and insists); then the
        // stream is opened again, so that a reopen that fails can't come before the answer.
        reaperturaJob = viewModelScope.launch {
            val responde = upstreamRepository.proveedorResponde()
            _uiState.update {
                if (!it.isReconnecting) it
                else it.copy(faseReconexion = if (responde) ChannelSource.RECONECTANDO else ChannelSource.INSISTIENDO, servicioSinRespuesta = !responde)
            }
            reapertura(this)
        }
    }

    /** Reloads [url] in ExoPlayer; [forzar] reloads even a stream that plays. */
    fun recargarConUrl(url: String, forzar: Boolean) {
        val player = exoPlayer ?: return
        if (!forzar && player.isPlaying) return
        player.setMediaItem(buildLiveMediaItem(url))
        player.prepare()
        player.play()
        reaperturaDesdeMs = null
    }

    fun retryCurrentChannel() {
        _uiState.update { it.copy(playerErrorKind = null, errorElegido = 0) }
        _uiState.value.currentChannel?.let { playChannel(it) }
    }

    fun startPositionWatchdog() {
        posicionJob?.cancel()
        posicionJob = viewModelScope.launch { LiveTvWatchdogLambda(6, this@LiveTvViewModel).invoke() }
    }

    fun vigilarLaImagen() {
        imagenJob?.cancel()
        imagenJob = viewModelScope.launch { LiveTvWatchdogLambda(7, this@LiveTvViewModel).invoke() }
    }

    /** Milliseconds since the last byte of the stream arrived (since its start when none has). */
    fun msSinDatos(): Long {
        val ultimo = ultimoByteMs.takeIf { it > 0L } ?: arranqueMs
        return SystemClock.elapsedRealtime() - ultimo
    }

    /** Keeps the buffer target of the current profile once the stream plays. */
    fun apuntarColchonSiToca(player: ExoPlayer) {
        if (player.isPlaying && !hasPlayedSuccessfully) hasPlayedSuccessfully = true
    }

    /** A freeze that came back (or gave up) without an error is counted for the channel. */
    fun contarCongelacionSinError(frozenMs: Long, reintentos: Int, fin: String) {
        val id = currentPlayingStreamId ?: return
        runCatching { Telemetry.logAction("directo:congelacion:$fin:${frozenMs / 1000}s:$reintentos:canal:$id") }
    }

    /** A cut after the picture had been playing for a while counts as one for the channel. */
    fun anotarCorteSiSeVeia() {
        if (!imagenDesdeElUltimoCorte) return
        imagenDesdeElUltimoCorte = false
        val canal = _uiState.value.currentChannel ?: return
        runCatching { Telemetry.logAction("directo:corte:canal:${canal.streamId}") }
    }

    fun onLifecycleEvent(event: Lifecycle.Event) {
        when (LifecycleStateOrdinals.`$SwitchMap$androidx$lifecycle$Lifecycle$Event`[event.ordinal]) {
            1 -> {
                exoPlayer?.pause()
                vlc?.pause()
                guardarTiempoVisto()
            }
            2 -> {
                arranqueMs = SystemClock.elapsedRealtime()
                if (vlc != null) vlc?.play() else exoPlayer?.play()
            }
        }
    }

    private var vistoDesdeMs = 0L

    /** Adds the time watched of the channel on screen to its counter. */
    private fun guardarTiempoVisto() {
        val id = currentPlayingStreamId ?: return
        val desde = vistoDesdeMs.takeIf { it > 0L } ?: return
        vistoDesdeMs = 0L
        val visto = SystemClock.elapsedRealtime() - desde
        // Leaving the screen clears the view model right after its stop: the save outlives its scope.
        if (visto > 0L) viewModelScope.launch(NonCancellable) { runCatching { app.livetv.WatchTimeSaver(id, this@LiveTvViewModel, visto) } }
    }

    override fun onCleared() {
        guardarTiempoVisto()
        exoPlayer?.release()
        exoPlayer = null
        salirDeVlc()
        super.onCleared()
    }

    /** The live player's events: start, buffering with its watchdog, and errors. */
    private inner class Escucha(private val player: ExoPlayer) : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (!isPlaying) return
            hasPlayedSuccessfully = true
            reaperturaDesdeMs = null
            vistoDesdeMs = SystemClock.elapsedRealtime()
            _uiState.update { it.copy(isBuffering = false, arranqueDesdeMs = null, isReconnecting = false, faseReconexion = null, servicioSinRespuesta = false) }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            bufferJob?.cancel()
            if (playbackState == Player.STATE_BUFFERING) {
                _uiState.update { it.copy(isBuffering = true) }
                bufferJob = viewModelScope.launch(block = BufferWatchdogCoroutine(BUFFER_ATASCADO_MS, this@LiveTvViewModel))
            } else if (playbackState == Player.STATE_READY) {
                _uiState.update { it.copy(isBuffering = false) }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            val kind = PlaybackErrorMapper.mapError(error)
            Log.w(TAG, "error del directo: ${error.errorCodeName} → $kind")
            runCatching { Telemetry.logError("directo.reproductor", error.errorCodeName) }
            guardarTiempoVisto()
            _uiState.update { it.copy(playerErrorKind = kind, errorElegido = 0, isBuffering = false, isReconnecting = false) }
        }
    }

    /** The media clock of the stream: when it last advanced. */
    class Motor {
        var mediaClockBaselineId: Long? = null
        var ultimoAvanceMs = 0L

        fun markAdvance(ahoraMs: Long) {
            if (mediaClockBaselineId == null) mediaClockBaselineId = ahoraMs
            ultimoAvanceMs = ahoraMs
        }
    }

    companion object {
        private const val TAG = "LiveTvVM"
        private const val MAX_HISTORIAL = 20
        private const val GUIA_ATRAS_S = 2 * 3600L
        private const val GUIA_ADELANTE_S = 12 * 3600L
        private const val PASO_GUIA_S = 30 * 60L
        private const val ESPERA_REAPERTURA_MS = 1_500L
        private const val BUFFER_ATASCADO_MS = 10_000L
        private const val VLC_CACHING_MS = 1_500

        internal fun motorPara(modelo: String): PlayerEngine = when {
            modelo in ConfigConstants.secondaryPrefixes -> PlayerEngine.EXOPLAYER
            ConfigConstants.mainPrefixes.any { modelo.startsWith(it) } ||
                ConfigConstants.firstPrefixes.any { modelo.startsWith(it) } -> ConfigConstants.defaultSource
            else -> PlayerEngine.EXOPLAYER
        }

        /** libVLC reached the end of a live stream: it is a cut, so the stream is asked for again. */
        @JvmStatic
        fun vlcSeCaeAlFin(viewModel: LiveTvViewModel, url: String): Any {
            Log.w(TAG, "libVLC llega al final del directo ($url): se vuelve a pedir")
            viewModel.volverAPedir("vlc_fin")
            return Unit
        }

        /** libVLC failed: the channel goes back to ExoPlayer and is not tried with libVLC again. */
        @JvmStatic
        fun vlcSeCaeConError(viewModel: LiveTvViewModel, url: String): Any {
            Log.w(TAG, "libVLC no puede con el directo ($url): vuelve ExoPlayer")
            viewModel.currentPlayingStreamId?.let { viewModel.canalesSinVlcDeLaFamilia.add("canal:$it") }
            viewModel.salirDeVlc()
            viewModel._uiState.value.currentChannel?.let { viewModel.playChannel(it) }
            return Unit
        }

        /** Puts the guide's cursor on [canal] within [lista], then runs [listo]. */
        @JvmStatic
        fun colocarEnCanalActualCallback(viewModel: LiveTvViewModel, listo: () -> Any?, canal: UpstreamLiveStream, lista: List<*>): Any? {
            val indice = lista.indexOfFirst { (it as? UpstreamLiveStream)?.streamId == canal.streamId }
            if (indice >= 0) viewModel.ponerNav { it.copy(canal = indice) }
            return listo()
        }

        internal fun canalDe(entity: LiveStreamEntity): UpstreamLiveStream = UpstreamLiveStream(
            num = entity.num,
            name = entity.name,
            streamType = "live",
            streamId = entity.streamId,
            streamIcon = entity.streamIcon,
            epgChannelId = entity.epgChannelId,
            added = null,
            categoryId = entity.categoryId,
            customSid = null,
            tvArchive = null,
            directSource = null,
            tvArchiveDuration = null,
        )

        /** The list key of the channel at [index]. */
        @JvmStatic
        fun keyFor(state: LiveTvUiState, index: Int): Any = state.canales.getOrNull(index)?.streamId ?: index
    }
}

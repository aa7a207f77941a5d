package com.dorvivik.feature.player

import android.content.Context
import android.util.Log
import android.view.SurfaceView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Format
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import app.player.AccionAlTerminar
import app.player.BandwidthReadout
import app.player.BufferProfile
import app.player.DeviceItem
import app.player.MedidorDeAudio
import app.player.PlaybackState
import app.player.PlayerUiState
import app.player.RegistroDelAparato
import app.player.VlcPlayer
import app.player.WatchTimePreferences
import app.settings2.SubtitleTrack
import app.settings2.UserSettings
import app.telemetry.ChannelTracker
import app.telemetry.PendingFlag
import app.telemetry.Telemetry
import app.vpn.BackoffPolicy
import app.vpn.ErrorKind
import app.vpn.ImageMode
import app.vpn.PlaybackActivityStore
import app.vpn.StartupCounter
import app.vpn.VpnPlaybackGate
import app.vpn.WaitQueue
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.PlayerHttpClient
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RetiradoDelCatalogo
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.cargador.Cargador
import com.dorvivik.core.network.cargador.Cargadores
import com.dorvivik.core.network.health.NetworkHealthReporter
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.avisos.ErrorDelAviso
import com.dorvivik.core.network.tmdb.TmdbService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

@HiltViewModel
class PlayerViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val preferences: WatchTimePreferences,
    val catalogDao: CatalogCacheDao,
    val tmdbService: TmdbService,
    val watchHistoryDao: WatchHistoryDao,
    val continueListDao: ContinueListDao,
    val upstreamRepository: UpstreamRepository,
    val userSettings: UserSettings,
    @PlayerHttpClient private val okHttpClient: OkHttpClient,
    private val networkHealthReporter: NetworkHealthReporter,
    val playbackActivityStore: PlaybackActivityStore,
    val vpnPlaybackGate: VpnPlaybackGate,
    private val channelTally: ChannelTracker,
    private val memoriaDeCopias: MemoriaDeCopias,
    private val sincronizador: BackgroundSyncManager,
    val avisos: AvisosRepository,
    private val cargadores: Cargadores,
    val retirado: RetiradoDelCatalogo,
) : ViewModel() {

    private var audioDelTitulo: SubtitleTrack? = null
    private var audioDelTituloAnotado = false
    private var autoplayJob: Job? = null
    private var bufferingWatchdogJob: Job? = null
    var cargador: Cargador? = null
    private var cargadorAjustado = false
    private var cargadorAvisado = false
    private var cargadorPrecargado = false
    private var cargadorUrl: String? = null
    private var colchonTick = 0
    private var controlsHideJob: Job? = null
    var dialogoDesdeMs = 0L
    private var droppedFramesAtLastStall = 0
    @Volatile var droppedFramesTotal = 0
    var episodeId = 0
    private var episodeNumber = 0
    private var esperaClienteMs = 0L
    private var estabaEnRespaldoAlIrse = false
    private var etiquetaEnVlcPendiente: String? = null
    var exoPlayer: ExoPlayer? = null
    var fallbackAlreadyTried = false
    @Volatile private var fallbackSubtitulos: SurfaceView? = null
    @Volatile var fallbackSurface: SurfaceView? = null
    private var falloDeExoAntesDeVlc: ErrorKind? = null
    @Volatile var formatoDeAudio: Format? = null
    @Volatile var formatoDelTitulo: Boolean? = null
    var hasStartedPlaying = false
    private var inicioVlcPendienteMs = 0L
    var lastSeekTimestamp = 0L
    @Volatile var llenarDeConfiguracion = false
    private var msConAudio = 0L
    private var paradoDesdeMs = 0L
    @Volatile var pausadoPorElCliente = false
    var pendingFallbackForceSoftware = false
    var pendingFallbackStartMs: Long? = null
    private var pistaEnVlcPendiente: Int? = null
    var pistasListasEnMs = 0L
    private var pistasVlcAplicadas = false
    var playbackStartedAtMs = 0L
    var plazoDeArranque: Job? = null
    var porFormatoAlRespaldo = false
    private var posicionAlEmpezar = 0L
    private var posicionAlIrseAlFondo: Long? = null
    private var positionUpdateJob: Job? = null
    private var preguntaAlCatalogo: Job? = null
    var primerByteEnMs = 0L
    private var primerFotogramaReportado = false
    private var pulsadoEnMs = 0L
    var reaperturaDesdeMs: Long? = null
    var reaperturaJob: Job? = null
    var reintentoDeSalidaHecho = false
    private var reproduciaAntesDelAvance = false
    var retiroAlgo = false
    var seasonNumber = 0
    private var stallsSoFar = 0
    private var subtitulosDelTitulo: DeviceItem? = null
    private var tamanoDeLaSuperficieDelRespaldo: Pair<Int, Int>? = null
    private var tarjetaDescartada = false
    private var tarjetaSalio = false
    @Volatile private var ultimoFallo: ErrorDelAviso? = null
    var ultimoFormatoConocido: Format? = null
    var ultimoHttpCode: Int? = null
    private var ultimoSaltoAnotadoMs = 0L
    var urlEntregadaEnMs = 0L
    private var urlRetenida: String? = null
    var vigilanciaDelError: Job? = null
    private var vigilanteDeArranqueJob: Job? = null
    private var vigilanteDeVlcJob: Job? = null
    var vlcEngine: VlcPlayer? = null
    private var vlcTrasElDialogo: Boolean? = null
    var wasPlayingBeforeVpnLoss = false

    val _uiState = MutableStateFlow(
        PlayerUiState(
            PlaybackState.IDLE, null, false, null, false, null, false, false, "", "",
            -1, "live", 0L, 0L, false, "", "", false, 0, 0,
            1, 1, ImageMode.AJUSTADO, "", "", "", "", "", "", "",
            false, null, 15, false, false, false, false, 0L, 0L, false,
            0L, false, true, "", 0, 0, "", "", emptyList(), emptyList(),
            true,
        ),
    )
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    private val _reproductor = MutableStateFlow<ExoPlayer?>(null)
    val reproductor: StateFlow<ExoPlayer?> = _reproductor.asStateFlow()

    @Volatile var cachedBufferProfile = BufferProfile.BALANCED
    @Volatile var pasoDirectoHdmi = true

    init {
        viewModelScope.launch { userSettings.bufferProfile.collect { cachedBufferProfile = it } }
        viewModelScope.launch { userSettings.pasoDirectoHdmi.collect { pasoDirectoHdmi = it } }
        viewModelScope.launch { userSettings.llenarDeConfiguracion.collect { llenarDeConfiguracion = it } }
        viewModelScope.launch { avisos.ultimoFallo.collect { ultimoFallo = it } }
        viewModelScope.launch {
            // The flag is written only when permission is lost and is not cleared here when
            // permission returns. It records whether ExoPlayer was playing at that moment; VLC is
            // not checked.
            vpnPlaybackGate.puedeReproducir.collect { permitido ->
                if (!permitido) wasPlayingBeforeVpnLoss = exoPlayer?.isPlaying == true
            }
        }
        viewModelScope.launch {
            // Every state emission refreshes the store, and any estado other than IDLE counts as
            // active. The initial state is IDLE, so the store starts inactive.
            _uiState.collect { playbackActivityStore.setActiva(it.estado != PlaybackState.IDLE) }
        }
    }

    private val motor = BackoffPolicy()
    val bufferStuckMs = 10_000L
    val arranqueSinDatosMs = 45_000L
    val MAX_PLAZOS_DE_ARRANQUE = 2
    private val VISTAZO_AL_DNS_MS = 5_000L
    private val stallDetector = WaitQueue()
    val vlcSinRespuestaMs = 20_000L
    val esperaDelRespaldo = PendingFlag()

    // Ámbito propio para soltar recursos: sobrevive al viewModelScope.
    private val soltarScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val arranques = StartupCounter()
    private val yaPreguntados = HashSet<String>()
    @Volatile var ajusteAudio = "es"
    @Volatile var ajusteSubtitulos = "no"
    private var eleccionDe = -1
    private var medidorDeAudio = MedidorDeAudio()
    @Volatile var audioDecodificado = true
    private var posicionVista = -1L

    private val bandwidthMeter by lazy { DefaultBandwidthMeter.Builder(context).build() }
    private val bandwidthReadout = BandwidthReadout()
    private val subfasesEmitidas = HashSet<String>(6)
    val duenoEnPantalla = Any()

    init {
        viewModelScope.launch { userSettings.audioPreferido.collect { ajusteAudio = it } }
        viewModelScope.launch { userSettings.subtitulosPreferidos.collect { ajusteSubtitulos = it } }
    }

    fun alEntrarEnError(kind: ErrorKind) {
        val value = _uiState.value
        if (value.contentType == "live") return
        // VLC is asked first, so the fallback engine's position wins while it exists. The chain
        // falls through only on null, ending at the last position saved in the state.
        var posicion = vlcEngine?.position() ?: exoPlayer?.currentPosition ?: value.positionMs
        // A negative reading is treated as the start.
        if (posicion < 0L) posicion = 0L
        reaperturaJob?.cancel()
        reaperturaDesdeMs = null
        // Wrapped so a failing stop does not skip releasing the fallback, the loader connection or
        // the error watch.
        runCatching { exoPlayer?.stop() }
        if (vlcEngine != null) releaseFallback()
        cargador?.soltarConexion()
        // Se guarda el punto para reabrir desde ahí.
        if (posicion > 0L) {
            // Only a positive position is written, so a zero reading cannot overwrite a point
            // saved earlier.
            _uiState.update { it.copy(positionMs = posicion) }
        }
        // A telemetry failure cannot interrupt error handling.
        runCatching { Telemetry.logAction("player:error_suelta:${kind.name}") }
        // The error watch starts only after both engines and the loader connection have been let
        // go.
        vigilarElError(kind)
    }

    fun alTerminar() {
        val value = _uiState.value
        val duracion = vlcEngine?.duration() ?: exoPlayer?.duration ?: value.durationMs
        val tipo = value.contentType
        // Un título que «acaba» antes de dos minutos no ha llegado a su final: se vuelve a pedir.
        if (tipo != "live" && duracion > 0L && duracion < 120_000L) {
            Log.w("ETV_PLAYER", "El título «acaba» a los ${duracion / 1000}s: no es su final → se vuelve a pedir")
            _uiState.update { it.copy(terminado = false) }
            volverAPedir("fin_corto", posicionAlEmpezar)
            return
        }
        var posicion = vlcEngine?.position() ?: exoPlayer?.currentPosition ?: value.positionMs
        if (posicion < 0L) posicion = 0L
        runCatching {
            val motorActivo = if (vlcEngine != null) "vlc" else "exo"
            Telemetry.logAction("player:fin_pedido:$motorActivo:${posicion / 1000}/${duracion / 1000}")
        }
        // Quedan más de tres minutos: es un corte, no el final.
        if (tipo != "live" && !tarjetaSalio && duracion > 0L && duracion - posicion > 180_000L) {
            Log.w("ETV_PLAYER", "«Fin» a los ${posicion / 1000}s de ${duracion / 1000}s: es un corte → se reabre en el punto")
            _uiState.update { it.copy(terminado = false) }
            volverAPedir("fin_a_mitad", posicion)
            return
        }
        if (tipo != "live") {
            val tarjetaSalio = this.tarjetaSalio
            // This check applies even inside the last three minutes. The comparison with false is
            // true only when a cargador exists and its file is incomplete, so a null cargador lets
            // the end through.
            if (cargador?.completo == false ||
                (!tarjetaSalio && duracion > 0L && duracion - posicion > 180_000L)
            ) {
                Log.w("ETV_PLAYER", "«Fin» sin el fichero entero en el cargador: es un corte → se reabre en el punto")
                _uiState.update { it.copy(terminado = false) }
                volverAPedir("fin_sin_fichero_entero", posicion)
                return
            }
        }
        // Watched is marked only after all three premature-end checks have passed; each of them
        // returns first.
        marcarVisto()
        // Moving to the next episode needs both a series and a known siguienteEpisodio; anything
        // else goes back to the detail screen.
        val accion = if (tipo == "series" && value.siguienteEpisodio != null) {
            AccionAlTerminar.SIGUIENTE_EPISODIO
        } else {
            AccionAlTerminar.VOLVER_A_LA_FICHA
        }
        when (accion) {
            AccionAlTerminar.SIGUIENTE_EPISODIO -> {
                // The card is shown at most once, so repeated end events do not stack it.
                if (!value.tarjetaSiguienteVisible) mostrarTarjetaSiguiente()
            }
            AccionAlTerminar.VOLVER_A_LA_FICHA -> {
                // A live stream never triggers the exit to the detail screen.
                if (tipo != "live") {
                    runCatching { Telemetry.logAction("player:fin") }
                    _uiState.update { it.copy(salirALaFicha = true) }
                }
            }
        }
    }

    private fun anotarAbandonoDeVlcSiProcede() {
        // This does nothing unless the fallback wait is still pending. The VLC watchdog is
        // cancelled before the failure is logged so it cannot report the same abandonment again.
        if (!esperaDelRespaldo.estaPendiente()) return
        cancelarVigilanteDeVlc()
        anotarFalloReproduccion("libvlc", "libvlc_abandonado", posicionMs = vlcEngine?.position() ?: 0L)
    }

    // Se anota una sola vez por proceso.
    private fun anotarAudioDelAparato() {
        // The flag is set before the launch, so a second call returns even if the first log has
        // not been sent yet.
        if (RegistroDelAparato.audioAnotado) return
        RegistroDelAparato.audioAnotado = true
        val hdmi = if (pasoDirectoHdmi) "si" else "no"
        // Runs on soltarScope, so clearing the ViewModel does not cancel the log.
        soltarScope.launch {
            runCatching { Telemetry.logAction("aparato:hdmi:$hdmi") }
        }
    }

    fun anotarAudioDelTitulo() {
        // Logged at most once per ViewModel.
        if (audioDelTituloAnotado) return
        // With no audio format yet, the method returns before setting the flag, so a later call
        // can still log it.
        val formatoDeAudio = this.formatoDeAudio ?: return
        audioDelTituloAnotado = true
        val canales = formatoDeAudio.channelCount
        // Worked example: 6 channels, decoded, gives "6ch:dec". A count of zero or less, such as
        // Format.NO_VALUE (-1), gives "?ch".
        val etiquetaCanales = if (canales > 0) "${canales}ch" else "?ch"
        val decodificado = if (audioDecodificado) "dec" else "dir"
        runCatching {
            Telemetry.logAction("audio:${mimeCorto(formatoDeAudio.sampleMimeType)}:$etiquetaCanales:$decodificado")
        }
    }
}

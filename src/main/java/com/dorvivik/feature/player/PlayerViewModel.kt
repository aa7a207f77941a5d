/*
 * Runs one title's playback, first on ExoPlayer and, when it can't cope, on libVLC through
 * VlcPlayer, with the PlayerUiState flow as the screen's view of it. cargar resets the per-title
 * fields and defers to loadPlaybackResume. initExoPlayer builds a player over the loader's data
 * source, and codec, audio, decoder and stall checks call startFallback, which needs the fallback
 * surface and waits out an open resume dialog. A once-a-second loop publishes the position, feeds
 * the loader and watches the credits, frozen pictures and audio. Failures funnel into
 * volverAPedir, which reopens after a backoff delay or gives up, while mostrarErrorSiSigue
 * rechecks a title left in error.
 */
package com.dorvivik.feature.player

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.Lifecycle
import androidx.media3.ui.PlayerView
import app.player.FallbackSurfaceContent
import app.player.PlayerOverlayContent
import app.player.SeekMath
import app.player.loadPlaybackResume
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import app.backoff.ConnectionKind
import app.diagnostico.ultimoFalloDeConexion
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import app.player.AccionAlTerminar
import app.player.AudioFormatSupport
import app.player.AudioRenderersFactory
import app.player.AudioTrackItem
import app.player.AudioTrackLabels
import app.player.BandwidthReadout
import app.player.BufferProfile
import app.profile.BufferProfileParser
import app.player.BufferSizes
import app.player.CargadorDataSourceFactory
import app.player.DeviceItem
import app.player.PlaybackState
import app.player.PlayerAnalyticsListener
import app.player.PlayerEventListener
import app.player.PlayerUiState
import app.player.RegistroDelAparato
import app.player.SchemeFilteringDataSourceFactory
import app.player.PistaEnPantalla
import app.player.SilenceSkippingAudioProcessor
import app.player.TitleSubtitlesOff
import app.player.TrackItem
import app.player.VlcPlayer
import app.player.WatchTimePreferences
import app.settings2.IndexSelection
import app.settings2.NoSubtitleChoice
import app.settings2.Selection
import app.settings2.SubtitleTrack
import app.settings2.TrackSelector
import app.settings2.UserSettings
import app.telemetry.Categories
import app.telemetry.ChannelTracker
import app.telemetry.ContentKeyHasher
import app.telemetry.PendingFlag
import app.telemetry.Telemetry
import app.vpn.BackoffPolicy
import app.vpn.ChannelSource
import app.vpn.AV1_CODECS
import app.vpn.MPEG4_CODECS
import app.vpn.parseCodecList
import app.vpn.ErrorAction
import app.vpn.ErrorKind
import app.vpn.ImageMode
import app.vpn.BooleanControl as PlaybackActivityStore
import app.vpn.RepeatCounter
import app.vpn.Stall
import app.vpn.StallCause
import app.vpn.StartupCounter
import app.vpn.mimeTypeForUrl
import app.vpn.BooleanHolder as VpnPlaybackGate
import app.vpn.WaitQueue
import com.dorvivik.core.model.UpstreamEpisode
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.PlayerHttpClient
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RetiradoDelCatalogo
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.cache.WatchHistoryEntity
import com.dorvivik.core.network.cargador.Cargador
import com.dorvivik.core.network.cargador.Cargadores
import com.dorvivik.core.network.cargador.CortesAbsorbidos
import com.dorvivik.core.network.cargador.TelemetriaDelCargador
import com.dorvivik.core.network.health.NetworkHealthReporter
import com.dorvivik.core.network.json.SigueEnElCatalogo
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.avisos.ErrorDelAviso
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.tmdb.TmdbService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import diagnostico.FailureText
import app.diagnostico.ultimoFalloDeConexion as ultimoFalloDeRed
import errores.ErrorNotice
import java.lang.reflect.Type
import java.time.Instant
import java.util.HashSet
import java.util.Locale
import java.util.regex.Pattern
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import app.player.CodecIssue
import app.vpn.ramDelAparatoMb
import app.player.AutoPlayContinuation
import app.player.EleccionExo
import app.player.EleccionVlc
import app.player.PlayerSettingsWatchdog
import app.backoff.ConnectionKind as TipoDeFalloDeRed
import app.player.AudioStallState
import app.player.SeekPhase
import app.player.StallAction
import app.telemetry.Telemetry.logAction as registrarEvento
import app.player.markWatched
import app.player.catalogCheck
import com.dorvivik.core.network.cache.PlaybackEnginePrefEntity
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import kotlinx.coroutines.coroutineScope
import watchdog.StartWatchdogTask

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

    /**
     * The title's own audio choice. When set, aplicarAudio prefers it over the audio setting and
     * never looks for a same-language alternative, and aplicarPistasVlc matches it by label.
     */
    private var audioDelTitulo: SubtitleTrack? = null
    /**
     * Set once the first audio format has been reported, so anotarAudioDelTitulo sends a single
     * telemetry line per view model.
     */
    private var audioDelTituloAnotado = false
    private var autoplayJob: Job? = null
    private var bufferingWatchdogJob: Job? = null
    /**
     * The loader feeding the current URL, made by cargadorPara and dropped by cerrarCargador. It
     * stays null for live streams, because cargadorPara only builds one for "vod" and "series".
     */
    var cargador: Cargador? = null
    /**
     * Guards cargadores.ajustar so it runs once per loader, on the first tick that knows both the
     * file's total size and a positive duration. cargadorPara clears it for each new loader.
     */
    private var cargadorAjustado = false
    /**
     * Limits mirarCortesAbsorbidos to one incident per loader. It is cleared together with the
     * loader in cargadorPara.
     */
    private var cargadorAvisado = false
    /**
     * Whether the loader was preloaded before playback asked for it. It only tags telemetry lines
     * as "precargada" or "nueva".
     */
    private var cargadorPrecargado = false
    private var cargadorUrl: String? = null
    /**
     * Counts cargadorEnMarcha ticks. Every 60th tick logs the loader's buffer summary, which is
     * about once a minute with the one-second position loop.
     */
    private var colchonTick = 0
    private var controlsHideJob: Job? = null
    /**
     * Elapsed-realtime start of a wait on the user, with 0 meaning no wait is open.
     * cerrarEsperaDelCliente adds the span to esperaClienteMs and sets it back to 0.
     */
    var dialogoDesdeMs = 0L
    /**
     * Dropped-frame total at the previous stall. noteStallForHint takes only the increase since
     * then, so each stall judges its own frames.
     */
    private var droppedFramesAtLastStall = 0
    @Volatile var droppedFramesTotal = 0
    var episodeId = 0
    private var episodeNumber = 0
    /**
     * Milliseconds spent waiting on the user, for example on the resume dialog.
     * anotarBufferInicial subtracts it from the initial buffer time and reports it as its own
     * subphase.
     */
    private var esperaClienteMs = 0L
    /**
     * Remembers whether libVLC was the engine when the app went to the background.
     * alVolverAlFrente restarts libVLC if it was, and it has since been released.
     */
    private var estabaEnRespaldoAlIrse = false
    /**
     * Label of an audio track that ExoPlayer could not play. aplicarPistasVlc looks for it by
     * label among libVLC's tracks before falling back to pistaEnVlcPendiente's index.
     */
    private var etiquetaEnVlcPendiente: String? = null
    /**
     * Every assignment also publishes the player through reproductor and attaches it to the
     * PlayerView, so assigning null in releaseExoPlayer detaches the view as well.
     */
    var exoPlayer: ExoPlayer? = null
        set(value) {
            field = value
            _reproductor.value = value
            vistaDeVideo?.player = value
        }
    /**
     * Set by startFallback, cleared by cargar. While it is set, onExoPlayerFailed never switches
     * engines again, and the codec, audio and stall checks do not start libVLC a second time.
     */
    var fallbackAlreadyTried = false
    @Volatile private var fallbackSubtitulos: SurfaceView? = null
    @Volatile var fallbackSurface: SurfaceView? = null
    /**
     * ExoPlayer's error kind that led to libVLC. If libVLC fails too before any picture,
     * DEVICE_UNSUPPORTED is kept, and any other kind becomes NOT_READY.
     */
    private var falloDeExoAntesDeVlc: ErrorKind? = null
    @Volatile var formatoDeAudio: Format? = null
    /**
     * The picture mode chosen for this title: true for fill, false for fit, null when nothing has
     * been chosen. ponerModoImagen writes it.
     */
    @JvmField @Volatile var formatoDelTitulo: Boolean? = null
    /**
     * True once a picture has played. The start deadline, the reopen limit, the stall hint and the
     * catalogue check all change behaviour on it. cargar clears it, and the libVLC play callback
     * sets it.
     */
    var hasStartedPlaying = false
    /**
     * Start position handed to libVLC. The first play callback consumes it, and above 5 s it
     * triggers corregirInicioDeVlc. urlParaElRespaldo also reads it to ask the loader to expect a
     * jump.
     */
    private var inicioVlcPendienteMs = 0L
    var lastSeekTimestamp = 0L
    @JvmField @Volatile var llenarDeConfiguracion = false
    /**
     * Milliseconds of ExoPlayer playback counted by vigilarElAudio in 1 s steps. The 8 s and 20 s
     * audio thresholds are measured against it, and initExoPlayer resets it for each player.
     */
    private var msConAudio = 0L
    /**
     * Start of the current standstill in vigilarAtasco. After a retry it is pushed 18 s into the
     * future, which gives the reopened stream room before it can be judged frozen again.
     */
    private var paradoDesdeMs = 0L
    @JvmField @Volatile var pausadoPorElCliente = false
    /**
     * A libVLC start requested before the fallback surface existed. attachFallbackSurface consumes
     * these two fields and replays startFallback with them.
     */
    var pendingFallbackForceSoftware = false
    var pendingFallbackStartMs: Long? = null
    private var pistaEnVlcPendiente: Int? = null
    /**
     * Elapsed-realtime moment the tracks became ready. It is the base of the "buffer_inicial"
     * timing, which is skipped while it is still 0.
     */
    var pistasListasEnMs = 0L
    private var pistasVlcAplicadas = false
    /**
     * Wall-clock start of playback. noteStallForHint compares it with System.currentTimeMillis,
     * not elapsed realtime.
     */
    var playbackStartedAtMs = 0L
    /**
     * The 60-second start deadline (caseNoArranca), armed by armarPlazoDeArranque and cancelled on
     * reopen and on giving up.
     */
    var plazoDeArranque: Job? = null
    var porFormatoAlRespaldo = false
    /**
     * Position this ExoPlayer started from. alTerminar reopens here when a title claims to end
     * under two minutes long.
     */
    private var posicionAlEmpezar = 0L
    private var posicionAlIrseAlFondo: Long? = null
    private var positionUpdateJob: Job? = null
    private var preguntaAlCatalogo: Job? = null
    @Volatile var primerByteEnMs = 0L
    private var primerFotogramaReportado = false
    /**
     * Elapsed-realtime moment of the cargar call that had a URL. desdeQuePulso and the
     * "vod_resolver" subphase measure from it, and 0 means no measurement.
     */
    private var pulsadoEnMs = 0L
    /**
     * Start of the current run of reopens. It is set only by the first volverAPedir of a run, so
     * anotarRecuperacion reports the whole time until the picture came back.
     */
    var reaperturaDesdeMs: Long? = null
    var reaperturaJob: Job? = null
    var reintentoDeSalidaHecho = false
    private var reproduciaAntesDelAvance = false
    var retiroAlgo = false
    var seasonNumber = 0
    private var stallsSoFar = 0
    /**
     * The title's own subtitle choice: null follows the subtitle setting, TitleSubtitlesOff turns
     * them off, and a TrackItem asks for that exact track or none.
     */
    private var subtitulosDelTitulo: DeviceItem? = null
    /**
     * Last measured size of libVLC's surface. It is applied to each new VlcPlayer before it
     * starts, since the measurement may have arrived while no engine existed.
     */
    private var tamanoDeLaSuperficieDelRespaldo: Pair<Int, Int>? = null
    /**
     * Set when the user dismisses the next-episode card. mirarCreditos then stops offering it
     * until cargar clears the flag.
     */
    private var tarjetaDescartada = false
    /**
     * Set once the credits have shown the next-episode card. alTerminar then stops treating more
     * than three minutes left as a cut.
     */
    private var tarjetaSalio = false
    /**
     * Last failure details for the error notice. It is written here and mirrored from
     * avisos.ultimoFallo by an init collector, so both sides agree.
     */
    @Volatile private var ultimoFallo: ErrorDelAviso? = null
    var ultimoFormatoConocido: Format? = null
    var ultimoHttpCode: Int? = null
    /**
     * Elapsed-realtime of the last logged ±10 s jump. anotarSalto uses it to keep to one event per
     * 5 s.
     */
    private var ultimoSaltoAnotadoMs = 0L
    @Volatile var urlEntregadaEnMs = 0L
    private var urlRetenida: String? = null
    @JvmField var vigilanciaDelError: Job? = null
    private var vigilanteDeArranqueJob: Job? = null
    private var vigilanteDeVlcJob: Job? = null
    /**
     * Non-null exactly while libVLC is the active engine. Most methods check it first and skip
     * ExoPlayer when it is set.
     */
    @JvmField var vlcEngine: VlcPlayer? = null
    /**
     * Non-null while a libVLC start waits for the resume dialog. Its value is the
     * software-decoding flag that seguirTrasElDialogo passes on.
     */
    private var vlcTrasElDialogo: Boolean? = null
    @JvmField var wasPlayingBeforeVpnLoss = false
    /** The catalogue cache holds the title (the resume loader found its metadata there). */
    var fromCatalog = false
    /** The track menu is open (from alAbrirOpciones until the control bar shows again). */
    private var opcionesAbiertas = false

    /**
     * The positional arguments start the screen IDLE, with content type "live" and picture mode
     * AJUSTADO. Every later change goes through update with copy, and an init collector raises the
     * playback-activity flag whenever the state leaves IDLE.
     */
    @JvmField val _uiState = MutableStateFlow(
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

    /**
     * Buffer profile copied from the settings flow, so that initExoPlayer and startFallback can
     * read it without suspending. Until the first emission it stays BALANCED.
     */
    @JvmField @Volatile var cachedBufferProfile = BufferProfile.BALANCED
    @JvmField @Volatile var pasoDirectoHdmi = true

    init {
        // Each collector mirrors a setting into a volatile field that the non-suspending playback
        // code reads directly. All of them are tied to viewModelScope.
        viewModelScope.launch { userSettings.bufferProfile.collect { cachedBufferProfile = BufferProfileParser.parse(it) } }
        viewModelScope.launch { userSettings.pasoDirectoHdmi.collect { pasoDirectoHdmi = it } }
        viewModelScope.launch { userSettings.llenarDeConfiguracion.collect { llenarDeConfiguracion = it } }
        viewModelScope.launch { avisos.ultimoFallo.collect { ultimoFallo = it } }
        viewModelScope.launch {
            // When the VPN gate closes, remembers whether ExoPlayer was actually playing.
            // Reopening does not happen here.
            vpnPlaybackGate.flag.collect { permitido ->
                if (!permitido) wasPlayingBeforeVpnLoss = exoPlayer?.isPlaying == true
            }
        }
        viewModelScope.launch {
            _uiState.collect { playbackActivityStore.setFlag(it.state != PlaybackState.IDLE) }
        }
    }

    /**
     * Backoff policy shared by volverAPedir and mostrarErrorSiSigue for their delays and attempt
     * count. vigilarAtasco feeds it progress times, and anotarRecuperacion reports its attempts.
     */
    private val motor = BackoffPolicy()
    /**
     * How long caseBufferWatchdog waits before logging a player still buffering with playWhenReady
     * set.
     */
    val bufferStuckMs = 10_000L
    val arranqueSinDatosMs = 45_000L
    val MAX_PLAZOS_DE_ARRANQUE = 2
    /**
     * Polling step of esperarMirandoElDns: it looks at the last connection failure every 5 s.
     */
    private val VISTAZO_AL_DNS_MS = 5_000L
    /**
     * Stall window used by noteStallForHint. It holds the stalls of the last 60 s, and locked
     * freezes it once a cause has been chosen.
     */
    private val stallDetector = WaitQueue()
    val vlcSinRespuestaMs = 20_000L
    /**
     * Pending from startFallback until libVLC reports that it plays, ended or failed.
     * anotarAbandonoDeVlcSiProcede only reports an abandon while it is still pending.
     */
    val esperaDelRespaldo = PendingFlag()

    // Ámbito propio para soltar recursos: sobrevive al viewModelScope.
    private val soltarScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Counters of failed starts: count grows on each expired start deadline, and intentos on each
     * reopen before any picture. Both give up at 5.
     */
    val arranques = StartupCounter()
    /**
     * Keys "type:contentId:episode" already asked about by mirarSiSigueEnElCatalogo. Each key is
     * asked at most once per view model.
     */
    private val yaPreguntados = HashSet<String>()
    @JvmField @Volatile var ajusteAudio = "es"
    @JvmField @Volatile var ajusteSubtitulos = "no"
    private var eleccionDe = -1
    /**
     * Audio processor handed to the renderers. initExoPlayer replaces it for each player, and
     * vigilarElAudio reads its input and non-silent byte counts to spot missing or silent audio.
     */
    private var medidorDeAudio = SilenceSkippingAudioProcessor()
    /**
     * False when HDMI passthrough is on. The audio then isn't decoded here, so vigilarElAudio
     * skips the byte checks and telemetry tags the audio as "dir".
     */
    @Volatile var audioDecodificado = true
    /**
     * Last position seen by vigilarAtasco. It starts at -1, so the first tick always counts as
     * movement.
     */
    private var posicionVista = -1L

    /**
     * One meter for the whole view model, passed to every ExoPlayer it builds. The estimate
     * therefore carries over a reopen, and sampleBandwidth reads it.
     */
    private val bandwidthMeter by lazy { DefaultBandwidthMeter.Builder(context).build() }
    private val bandwidthReadout = BandwidthReadout()
    /**
     * Names of the timing subphases already sent. add returns false for a duplicate, which makes
     * each report one-shot. PrimerByte also uses the set as its lock.
     */
    private val subfasesEmitidas = HashSet<String>(6)
    @JvmField val duenoEnPantalla = Any()

    init {
        viewModelScope.launch { userSettings.audioPreferido.collect { ajusteAudio = it } }
        viewModelScope.launch { userSettings.subtitulosPreferidos.collect { ajusteSubtitulos = it } }
        // The fill-screen setting with the picture mode, the VPN gate, the error flag and the
        // content on screen (PlayerSettingsWatchdog's collectors 4 to 7).
        for (caso in 4..7) viewModelScope.launch(block = PlayerSettingsWatchdog(this@PlayerViewModel, caso))
    }

    /**
     * Non-live only: stops both engines and the loader connection, keeps the point reached, and
     * starts the error watch. The position comes from libVLC, then ExoPlayer, then the state, and
     * a negative value becomes 0.
     */
    fun alEntrarEnError(kind: ErrorKind) {
        val value = _uiState.value
        if (value.contentType == "live") return
        var posicion = vlcEngine?.getPosition() ?: exoPlayer?.currentPosition ?: value.positionMs
        if (posicion < 0L) posicion = 0L
        // Drops any scheduled reopen, so it cannot race the error watch that is started below.
        reaperturaJob?.cancel()
        reaperturaDesdeMs = null
        runCatching { exoPlayer?.stop() }
        // releaseFallback also reports "libvlc_abandonado" if libVLC had not yet played, ended or
        // failed.
        if (vlcEngine != null) releaseFallback()
        cargador?.soltarConexion()
        // Se guarda el punto para reabrir desde ahí.
        if (posicion > 0L) {
            _uiState.update { it.copy(positionMs = posicion) }
        }
        runCatching { Telemetry.logAction("player:error_suelta:${kind.name}") }
        vigilarElError(kind)
    }

    /**
     * Decides whether an "end" is real. A duration from 1 to 119 s reopens from the start
     * position. Example: duration 45 min and position 20 min leave 25 min, above the 3-minute
     * limit, so the title reopens at 20 min. An incomplete loader also reopens. Otherwise the
     * title is marked watched, then a series with a next episode shows the card, and anything else
     * exits.
     */
    fun alTerminar() {
        val value = _uiState.value
        val duracion = vlcEngine?.getDuration() ?: exoPlayer?.duration ?: value.durationMs
        val tipo = value.contentType
        // Un título que «acaba» antes de dos minutos no ha llegado a su final: se vuelve a pedir.
        if (tipo != "live" && duracion > 0L && duracion < 120_000L) {
            Log.w("ETV_PLAYER", "El título «acaba» a los ${duracion / 1000}s: no es su final → se vuelve a pedir")
            _uiState.update { it.copy(isContentEnded = false) }
            volverAPedir("fin_corto", posicionAlEmpezar)
            return
        }
        var posicion = vlcEngine?.getPosition() ?: exoPlayer?.currentPosition ?: value.positionMs
        if (posicion < 0L) posicion = 0L
        runCatching {
            val motorActivo = if (vlcEngine != null) "vlc" else "exo"
            Telemetry.logAction("player:fin_pedido:$motorActivo:${posicion / 1000}/${duracion / 1000}")
        }
        // Quedan más de tres minutos: es un corte, no el final.
        if (tipo != "live" && !tarjetaSalio && duracion > 0L && duracion - posicion > 180_000L) {
            Log.w("ETV_PLAYER", "«Fin» a los ${posicion / 1000}s de ${duracion / 1000}s: es un corte → se reabre en el punto")
            _uiState.update { it.copy(isContentEnded = false) }
            volverAPedir("fin_a_mitad", posicion)
            return
        }
        if (tipo != "live") {
            val tarjetaSalio = this.tarjetaSalio
            // Only a loader that reports completo == false counts here. Without a loader only the
            // remaining-time rule applies.
            if (cargador?.completo == false ||
                (!tarjetaSalio && duracion > 0L && duracion - posicion > 180_000L)
            ) {
                Log.w("ETV_PLAYER", "«Fin» sin el fichero entero en el cargador: es un corte → se reabre en el punto")
                _uiState.update { it.copy(isContentEnded = false) }
                volverAPedir("fin_sin_fichero_entero", posicion)
                return
            }
        }
        // Only a real end is marked watched. Every earlier branch returns before this point.
        marcarVisto()
        val accion = if (tipo == "series" && value.nextEpisode != null) {
            AccionAlTerminar.SIGUIENTE_EPISODIO
        } else {
            AccionAlTerminar.VOLVER_A_LA_FICHA
        }
        when (accion) {
            AccionAlTerminar.SIGUIENTE_EPISODIO -> {
                // If the credits already opened the card, its running countdown is left alone
                // instead of being restarted.
                if (!value.showAutoplayOverlay) mostrarTarjetaSiguiente()
            }
            AccionAlTerminar.VOLVER_A_LA_FICHA -> {
                // A live stream that "ends" does nothing here: the player neither exits nor moves
                // on.
                if (tipo != "live") {
                    runCatching { Telemetry.logAction("player:fin") }
                    _uiState.update { it.copy(exitPlayer = true) }
                }
            }
        }
    }

    private fun anotarAbandonoDeVlcSiProcede() {
        // Nothing is reported unless startFallback armed the pending flag and libVLC has not yet
        // reported back.
        if (!esperaDelRespaldo.pending) return
        cancelarVigilanteDeVlc()
        anotarFalloReproduccion("libvlc", "libvlc_abandonado", posicionMs = vlcEngine?.getPosition() ?: 0L)
    }

    // Se anota una sola vez por proceso.
    private fun anotarAudioDelAparato() {
        // The flag lives in RegistroDelAparato rather than in the view model, so a new player
        // screen does not report the device's codecs again.
        if (RegistroDelAparato.audioAnotado) return
        RegistroDelAparato.audioAnotado = true
        val hdmi = if (pasoDirectoHdmi) "si" else "no"
        // Describing the codecs runs on soltarScope, off viewModelScope. Any failure is swallowed
        // by runCatching.
        soltarScope.launch {
            runCatching { Telemetry.logAction("audio:aparato:" + AudioFormatSupport.describeCodecs(context) + ";hdmi=" + hdmi) }
        }
    }

    /**
     * Example: a 6-channel "audio/eac3" decoded here logs "audio:eac3:6ch:dec", and an unknown
     * channel count becomes "?ch". Nothing is sent until formatoDeAudio is known.
     */
    fun anotarAudioDelTitulo() {
        if (audioDelTituloAnotado) return
        val formatoDeAudio = this.formatoDeAudio ?: return
        audioDelTituloAnotado = true
        val canales = formatoDeAudio.channelCount
        val etiquetaCanales = if (canales > 0) "${canales}ch" else "?ch"
        val decodificado = if (audioDecodificado) "dec" else "dir"
        runCatching {
            Telemetry.logAction("audio:${mimeCorto(formatoDeAudio.sampleMimeType)}:$etiquetaCanales:$decodificado")
        }
    }

    // ---- from PlayerViewModel.2.kt ----
    /**
     * Sólo en VOD: reporta a telemetría el buffer inicial (desde que las pistas están listas,
     * descontando la espera del cliente) y la propia espera del cliente. Cada subfase se
     * emite una sola vez.
     */
    fun anotarBufferInicial() {
        if (!esVod()) return
        val ahora = SystemClock.elapsedRealtime()
        val pistasListas = pistasListasEnMs
        if (pistasListas > 0L) {
            // Example: tracks ready at 10 000 ms, now 14 000 ms and 1 500 ms spent on the dialog
            // give a buffer of 2 500 ms. coerceIn keeps it between 0 and the total.
            val total = ahora - pistasListas
            val buffer = (total - esperaClienteMs).coerceIn(0L, total)
            if (synchronized(subfasesEmitidas) { subfasesEmitidas.add("buffer_inicial") }) {
                runCatching { Telemetry.logContentTiming("buffer_inicial", Categories.normalizeCategory(_uiState.value.contentType), cidActual(), buffer) }
            }
        }
        // The client wait is sent even when the tracks' time is unknown, possibly as 0.
        if (synchronized(subfasesEmitidas) { subfasesEmitidas.add("espera_cliente") }) {
            runCatching { Telemetry.logContentTiming("espera_cliente", Categories.normalizeCategory(_uiState.value.contentType), cidActual(), esperaClienteMs) }
        }
    }

    /**
     * Cuenta un corte del título (no en directo); cuando el contador de repeticiones lo da por
     * intermitente, se manda una incidencia automática al panel.
     */
    private fun anotarCorte() {
        val estado = _uiState.value
        val tipoContenido = estado.contentType
        var id = estado.contentId
        // Live channels and titles without an id never count cuts.
        if (tipoContenido != "live" && id > 0) {
            val (tipo, clave) = PantallaDeError.contenidoDelReproductor(tipoContenido, id, seasonNumber, episodeNumber)
            // The counter is keyed by the title and today's date, so the count is per day. Only
            // when it returns true is an incident sent.
            if (RepeatCounter.registerAttempt(clave, java.time.LocalDate.now().toString())) {
                val veces = RepeatCounter.getCount(clave)
                Log.w("ETV_PLAYER", "Cortes intermitentes en este t\u00edtulo ($veces hoy): incidencia autom\u00e1tica al panel")
                // Series incidents carry the episode id rather than the series id. An id of 0 or
                // less is sent as empty.
                if (tipoContenido == "series") id = episodeId
                val idContenido = id.takeIf { it > 0 }?.toString()
                viewModelScope.launch { enviarIncidenciaDeCorte(tipo, clave, estado, veces, idContenido) }
            }
        }
    }

    /** Guarda el último fallo para el aviso y lo reporta a telemetría. */
    fun anotarFalloReproduccion(
        motor: String,
        familia: String,
        httpCode: Int? = null,
        excepcion: String? = null,
        codigoMedia3: Int? = null,
        posicionMs: Long? = null,
    ) {
        // Everything, telemetry included, runs inside runCatching, so a failure report can never
        // throw into the playback callbacks that call it.
        runCatching {
            // When the player has already lost its format, the one saved by
            // anotarInicioReproduccion is used.
            val format = exoPlayer?.videoFormat ?: ultimoFormatoConocido
            val estado = _uiState.value
            // Un canal en directo que falla se apunta también en el contador de canales.
            if (estado.contentType == "live" && estado.contentId > 0) {
                channelTally.addChannel(estado.contentId)
            }
            val categoria = Categories.normalizeCategory(estado.contentType)
            val tipo = FailureText.etiquetaDelFallo(familia, excepcion, codigoMedia3)
            // libVLC's own codec and resolution are read only when the failing engine is libVLC,
            // and they take precedence over ExoPlayer's format.
            val vlc = if (motor == "libvlc") vlcEngine?.getVideoInfo() else null
            val codigo = codigoMedia3?.let(PlaybackException::getErrorCodeName)
            val usandoRespaldo = estado.usingFallbackPlayer
            val contenedor = format?.containerMimeType ?: mimeTypeForUrl(estado.streamUrl)
            val codec = vlc?.codec ?: format?.sampleMimeType
            val resolucion = vlc?.resolucion ?: format?.let { "${it.width}x${it.height}" }
            ultimoFallo = ErrorDelAviso(
                tipo = familia,
                codigoMedia3 = codigo,
                http = httpCode,
                motor = motor,
                cambioDeMotor = usandoRespaldo,
                formato = listOfNotNull(contenedor, codec, resolucion).joinToString(" · "),
                posMs = posicionMs ?: estado.positionMs,
                msDesdeQuePulso = desdeQuePulso(),
                momento = Instant.now().toString(),
                detalle = excepcion,
            )
            // Published to the notice repository so the error screen can show the details.
            avisos.ultimoFallo.value = ultimoFallo
            Telemetry.reportPlaybackFail(
                player = motor,
                reason = tipo,
                codec = codec,
                resolution = resolucion,
                container = contenedor,
                contentType = categoria,
                bufferedMs = desdeQuePulso(),
                httpCode = httpCode,
                cid = cidActual(),
                positionMs = posicionMs ?: estado.positionMs,
            )
        }
    }

    /** Reporta el arranque con el códec y la resolución del formato de vídeo de ExoPlayer. */
    fun anotarInicioReproduccion(player: ExoPlayer) {
        runCatching {
            val format = player.videoFormat
            // Se guarda el formato: [anotarFalloReproduccion] lo usa si el player ya no lo tiene.
            if (format != null) ultimoFormatoConocido = format
            Telemetry.reportPlaybackStart(
                player = "exoplayer",
                codec = format?.sampleMimeType,
                resolution = format?.let { "${it.width}x${it.height}" },
                container = format?.containerMimeType,
                contentType = Categories.normalizeCategory(_uiState.value.contentType),
                cid = cidActual(),
            )
            // Both engines' start reports end here, so the first-frame time is sent by whichever
            // engine paints first.
            anotarPrimerFotograma()
        }
    }

    /** Igual que [anotarInicioReproduccion] pero leyendo el stream real desde libVLC. */
    private fun anotarInicioReproduccionVlc() {
        runCatching {
            val vlc = vlcEngine?.getVideoInfo()
            Telemetry.reportPlaybackStart(
                player = "libvlc",
                codec = vlc?.codec,
                resolution = vlc?.resolucion,
                container = mimeTypeForUrl(_uiState.value.streamUrl),
                contentType = Categories.normalizeCategory(_uiState.value.contentType),
                cid = cidActual(),
            )
            anotarPrimerFotograma()
        }
    }

    /** Tiempo desde la pulsación hasta el primer fotograma, sea ExoPlayer o VLC quien lo pinte. */
    private fun anotarPrimerFotograma() {
        // Once per view model, and only when cargar recorded a click time.
        if (primerFotogramaReportado) return
        val desde = desdeQuePulso() ?: return
        primerFotogramaReportado = true
        runCatching { Telemetry.logPhaseTime("primer_fotograma", desde) }
        // With a loader the startup time is also logged, tagged by whether the loader was
        // preloaded.
        if (cargador != null) runCatching { Telemetry.logAction("cargador:arranque:$desde:${if (cargadorPrecargado) "precargada" else "nueva"}") }
    }

    /** Tras una reapertura, anota cuánto tardó en volver la imagen y limpia el estado de reconexión. */
    fun anotarRecuperacion() {
        // Without a reopen in progress this does nothing, so ordinary starts are not reported as
        // recoveries.
        val desde = reaperturaDesdeMs ?: return
        reaperturaDesdeMs = null
        val tardo = SystemClock.elapsedRealtime() - desde
        Log.i("ETV_PLAYER", "Vuelve la imagen tras ${motor.attempts} intentos y ${tardo}ms")
        runCatching {
            val categoria = Categories.normalizeCategory(_uiState.value.contentType)
            Telemetry.logReconnectOk(motor.attempts, tardo, categoria)
        }
        _uiState.update { it.copy(faseReconexion = null) }
    }

    /** Anota un salto de ±10 s, como mucho uno cada 5 segundos. */
    private fun anotarSalto(adelante: Boolean) {
        val ahora = SystemClock.elapsedRealtime()
        // Example: jumps at 0 s and 3 s log once, and a third at 6 s logs again.
        if (ahora - ultimoSaltoAnotadoMs < 5000L) return
        ultimoSaltoAnotadoMs = ahora
        runCatching { Telemetry.logAction(if (adelante) "player:salto:+10" else "player:salto:-10") }
    }

    /** Sólo en VOD: reporta una subfase de la carga una vez por título. */
    fun anotarSubfaseVod(fase: String, desdeMs: Long, hastaMs: Long) {
        // Both timestamps must be set. Example: vod_resolver from the click at 1 000 ms to the URL
        // at 1 800 ms reports 800 ms, once per title type lifetime of the set.
        if (esVod() && desdeMs > 0L && hastaMs > 0L && synchronized(subfasesEmitidas) { subfasesEmitidas.add(fase) }) {
            runCatching { Telemetry.logContentTiming(fase, Categories.normalizeCategory(_uiState.value.contentType), cidActual(), hastaMs - desdeMs) }
        }
    }

    /**
     * Elige la pista de audio en ExoPlayer: la del título si está entre las pistas, si no la
     * que indique el ajuste de audio. Si esa pista no es reproducible se busca otra reproducible
     * del mismo idioma (sólo cuando no hay pista del título); si no la hay, se pasa a VLC.
     */
    fun aplicarAudio() {
        val player = exoPlayer ?: return
        // Under libVLC, or once the fallback has been chosen, ExoPlayer's audio is left alone.
        if (vlcEngine != null || _uiState.value.usingFallbackPlayer) return
        val grupos = pistasDe(C.TRACK_TYPE_AUDIO)
        if (grupos.isEmpty()) return
        val all = grupos.map(::comoPista)
        val destacada = audioDelTitulo
        val posDestacada = destacada?.let { d -> all.indexOfFirst { esLaMisma(it, d) }.takeIf { it >= 0 } }
        // A title choice missing from the tracks falls back to the setting's index, which may be
        // null.
        val indice = posDestacada ?: TrackSelector.findSpanishTrackIndex(ajusteAudio, ArrayList(all))
        // Reproducibilidad según el `isTrackSupported` del grupo, en paralelo a `all`.
        val items = grupos.mapIndexed { i, (grupo, trackIndex) ->
            AudioTrackItem(all[i], grupo.isTrackSupported(trackIndex, false))
        }
        // Con pista del título no se busca alternativa por idioma.
        val blindado = destacada != null
        val eleccion = if (items.isEmpty()) {
            EleccionExo(null)
        } else {
            // A null index checks track 0 for playability. If it plays, EleccionExo(null) leaves
            // ExoPlayer's own selection in place.
            val pos = (indice ?: 0).coerceIn(0, items.lastIndex)
            if (items[pos].playable) {
                EleccionExo(indice)
            } else {
                // Example: tracks [es AC-3 unsupported, es AAC, en AAC] with the setting on track
                // 0. It can't play, both 0 and 1 are Spanish, so track 1 is chosen. With no such
                // match the unplayable track goes to libVLC.
                var alternativa: Int? = null
                if (!blindado) {
                    val elegida = items[pos].track
                    alternativa = items.indices.firstOrNull { i ->
                        if (i == pos || !items[i].playable) {
                            false
                        } else {
                            val otra = items[i].track
                            val otraEsEspanol = TrackSelector.isSpanishTrack(otra)
                            val elegidaEsEspanol = TrackSelector.isSpanishTrack(elegida)
                            if (!otraEsEspanol && !elegidaEsEspanol) {
                                // Non-Spanish tracks match on the first two letters of the
                                // language, so "eng" and "en" both become "en". A track without a
                                // language never matches.
                                val idiomaOtra = otra.language?.lowercase()?.take(2)
                                val idiomaElegida = elegida.language?.lowercase()?.take(2)
                                idiomaOtra != null && idiomaOtra == idiomaElegida
                            } else {
                                otraEsEspanol && elegidaEsEspanol
                            }
                        }
                    }
                }
                if (alternativa != null) EleccionExo(alternativa) else EleccionVlc(pos)
            }
        }
        when (eleccion) {
            is EleccionVlc -> {
                // The unplayable track's index and label are kept, so that aplicarPistasVlc can
                // pick the same track once libVLC plays.
                val (grupoF, trackIndexF) = grupos[eleccion.pista]
                val format = grupoF.getTrackFormat(trackIndexF)
                pistaEnVlcPendiente = eleccion.pista
                etiquetaEnVlcPendiente = format.label
                pasarAVlcPorAudio("audio_no_reproducible:${mimeCorto(format.sampleMimeType)}")
                return
            }
            is EleccionExo -> {
                val pistaElegida = eleccion.indice
                if (pistaElegida != null) {
                    val (grupo, trackIndex) = grupos[pistaElegida]
                    val override = TrackSelectionOverride(grupo.mediaTrackGroup, trackIndex)
                    val parametros = player.trackSelectionParameters.buildUpon()
                        .setOverrideForType(override).build()
                    // Parameters are only set when they differ, so a repeated call doesn't set
                    // identical parameters again.
                    if (parametros != player.trackSelectionParameters) player.trackSelectionParameters = parametros
                }
            }
        }
    }

    // ---- from PlayerViewModel.3.kt ----
    private fun aplicarPistasVlc() {
        // Runs once per libVLC start, from the play callback. It picks audio, then subtitles, then
        // publishes the menus.
        val vlcEngine = vlcEngine ?: return
        val audios = vlcEngine.getAudioTracks()
        val pistasAudio = audios.map { SubtitleTrack(label = it.second) }
        val audioDelTitulo = audioDelTitulo
        // The pending index is taken and cleared first, so it applies to one start only.
        var elegida: Int? = pistaEnVlcPendiente
        pistaEnVlcPendiente = null
        if (elegida != null) {
            val etiquetaEnVlcPendiente = etiquetaEnVlcPendiente
            val nombres = audios.map { it.second }
            if (nombres.isEmpty()) {
                elegida = null
            } else {
                // Primero se busca por la etiqueta pendiente; si no aparece, vale el índice si cabe
                val buscada = etiquetaEnVlcPendiente?.trim()?.lowercase(Locale.ROOT)
                val porEtiqueta = if (!buscada.isNullOrEmpty()) {
                    // The label match is case-insensitive and by containment. Example: pending
                    // "English 5.1" matches libVLC's "Track 2 - [English 5.1]".
                    nombres.indexOfFirst { it.lowercase(Locale.ROOT).contains(buscada, false) }
                } else {
                    -1
                }
                if (porEtiqueta >= 0) {
                    elegida = porEtiqueta
                } else if (elegida < 0 || elegida >= nombres.size) {
                    elegida = null
                }
            }
        }
        if (elegida == null) {
            // Next come the title's audio, matched by exact label, and then the audio setting.
            elegida = if (audioDelTitulo != null) {
                val indice = pistasAudio.indexOfFirst { it.label == audioDelTitulo.label }
                if (indice < 0) null else indice
            } else {
                null
            }
            if (elegida == null) {
                elegida = TrackSelector.findSpanishTrackIndex(ajusteAudio, ArrayList(pistasAudio))
            }
        }
        if (elegida != null) {
            // libVLC is addressed by its track id (first), not by the list position.
            vlcEngine.setAudioTrack(audios[elegida].first)
        }
        val subtitulos = vlcEngine.getSubtitleTracks()
        val pistasSubtitulos = subtitulos.map {
            val etiqueta = it.second
            SubtitleTrack(null, etiqueta, AudioTrackLabels.isForcedSubtitle(etiqueta, false))
        }
        when (val decision = decidirSubtitulos(pistasSubtitulos)) {
            is IndexSelection -> vlcEngine.setSubtitleTrack(subtitulos[decision.index].first)
            // With no choice, libVLC's subtitles are turned off only when the title has its own
            // subtitle choice. Otherwise libVLC keeps its default.
            NoSubtitleChoice -> if (subtitulosDelTitulo != null) {
                vlcEngine.setSubtitleTrack(-1)
            }
        }
        publicarPistasVlc()
    }

    private fun armarPlazoDeArranque() {
        // Re-arming cancels the previous deadline first, so only one 60-second deadline runs. Once
        // a picture has played none is armed.
        plazoDeArranque?.cancel(null)
        if (hasStartedPlaying) {
            return
        }
        plazoDeArranque = viewModelScope.launch { caseNoArranca() }
    }

    fun arrancarVigilanteDeArranque(player: ExoPlayer) {
        val vigilanteDeArranqueJob = vigilanteDeArranqueJob
        // An active watchdog is kept rather than restarted, so repeated calls don't reset its
        // timing.
        if (vigilanteDeArranqueJob != null && vigilanteDeArranqueJob.isActive) {
            return
        }
        Log.w("ETV_PLAYER", "Vigilante de arranque en marcha")
        this.vigilanteDeArranqueJob = viewModelScope.launch(block = StartWatchdogTask(this, player, null))
    }

    private fun arrancarVigilanteDeVlc() {
        vigilanteDeVlcJob?.cancel(null)
        // Any previous libVLC watchdog is cancelled first. The callbacks in startFallback cancel
        // it as soon as libVLC plays, ends or fails.
        vigilanteDeVlcJob = viewModelScope.launch(block = PlayerSettingsWatchdog(this, 8))
    }

    fun cancelBufferingWatchdog() {
        bufferingWatchdogJob?.cancel(null)
        bufferingWatchdogJob = null
    }

    fun cancelarVigilanteDeArranque() {
        vigilanteDeArranqueJob?.cancel(null)
        vigilanteDeArranqueJob = null
    }

    private fun cancelarVigilanteDeVlc() {
        vigilanteDeVlcJob?.cancel(null)
        vigilanteDeVlcJob = null
    }

    /**
     * Called every second under ExoPlayer. It maps the play position to a byte offset for the
     * loader and, on the first tick with a known size and duration, lets cargadores adjust for the
     * URL.
     */
    fun cargadorEnMarcha(pos: Long, dur: Long, leidoHastaMs: Long = pos) {
        val cargador = cargador
        if (cargador != null) {
            val total = cargador.total
            if (total != null && dur > 0L) {
                // Traslada la posición de reproducción a bytes del total
                cargador.marcarReproduccion((total.toDouble() * pos / dur).toLong())
                cargador.anotarPunto(leidoHastaMs)
                if (!cargadorAjustado) {
                    cargadorAjustado = true
                    val cargadorUrl = cargadorUrl
                    if (cargadorUrl != null) {
                        cargadores.ajustar(cargadorUrl, dur)
                    }
                }
            }
            // The buffer summary and the absorbed-cuts check run only every 60th tick.
            if (++colchonTick >= 60) {
                colchonTick = 0
                runCatching {
                    Telemetry.logAction(TelemetriaDelCargador.colchon(cargador))
                }
                mirarCortesAbsorbidos()
            }
        }
    }

    private fun cargadorPara(url: String): Cargador? {
        val value = _uiState.value
        // Only "vod" and "series" get a loader. Live streams, and "movie" as set by cargar's
        // default, get null and use the plain data source.
        if (value.contentType != "vod" && value.contentType != "series") {
            return null
        }
        // The same URL reuses the loader, so a reopen keeps what was already loaded.
        if (cargadorUrl == url) {
            val cargador = cargador
            if (cargador != null) {
                return cargador
            }
        }
        // A different URL closes the previous loader first, which records its point and releases
        // it.
        cerrarCargador()
        cargadorPrecargado = cargadores.estaPrecargada(url)
        val longitud = value.durationMs
        // The state's duration is passed as a hint only when positive, otherwise null.
        val cargador = cargadores.paraReproducir(url, if (longitud > 0L) longitud else null)
        this.cargador = cargador
        cargadorUrl = url
        cargadorAjustado = false
        cargadorAvisado = false
        runCatching {
            val origen = if (cargadorPrecargado) "precargada" else "nueva"
            val modo = cargador?.ventana?.modo ?: "DIRECTO"
            Telemetry.logAction("cargador:empieza:$origen:$modo")
        }
        return cargador
    }

    fun cargarEpisodioYSiguiente(series: SeriesCacheEntity) {
        viewModelScope.launch(Dispatchers.IO, block = a9.k1_2(this, series, null, 11))
    }

    private fun cerrarCargador() {
        // Logs the loader's summary and checks absorbed cuts before dropping it, then has
        // cargadores remember the point reached and release the URL. Without a loader it does
        // nothing.
        val cargador = cargador
        if (cargador != null) {
            val cargadorUrl = cargadorUrl
            runCatching {
                Telemetry.logAction(TelemetriaDelCargador.resumen(cargador))
            }
            mirarCortesAbsorbidos()
            // The fields are cleared before the cargadores calls, so nothing here can hand the
            // released loader out again.
            this.cargador = null
            this.cargadorUrl = null
            if (cargadorUrl != null) {
                cargadores.recordarPunto(cargadorUrl, cargador)
            }
            if (cargadorUrl != null) {
                cargadores.soltar(cargadorUrl)
            }
        }
    }

    private fun cerrarEsperaDelCliente() {
        if (dialogoDesdeMs <= 0L) {
            return
        }
        // Example: a dialog opened at 5 000 ms and answered at 8 200 ms adds 3 200 ms. A backwards
        // clock adds 0.
        esperaClienteMs += (SystemClock.elapsedRealtime() - dialogoDesdeMs).coerceAtLeast(0L)
        dialogoDesdeMs = 0L
    }

    /**
     * A hashed key of the content, the episode and its category for telemetry. Any failure gives
     * null, and the reports go out without it.
     */
    private fun cidActual(): String? = runCatching {
        val value = _uiState.value
        ContentKeyHasher.contentKey(value.contentId, episodeId, Categories.normalizeCategory(value.contentType))
    }.getOrNull()

    private fun comoPista(par: Pair<Tracks.Group, Int>): SubtitleTrack {
        val trackFormat = par.first.getTrackFormat(par.second)
        return SubtitleTrack(
            trackFormat.language,
            trackFormat.label,
            (trackFormat.selectionFlags and C.SELECTION_FLAG_FORCED) != 0,
        )
    }

    /**
     * Order: no title choice follows the subtitle setting; "off" asks the selector for "no"; a
     * title track is found by language, label and forced flag, and falls back to "no" when it's
     * missing.
     */
    private fun decidirSubtitulos(pistas: List<SubtitleTrack>): Selection {
        val subtitulosDelTitulo = subtitulosDelTitulo
            ?: return TrackSelector.selectTrack(ajusteSubtitulos, pistas)
        return when (subtitulosDelTitulo) {
            TitleSubtitlesOff -> TrackSelector.selectTrack("no", pistas)
            is TrackItem -> {
                val indice = pistas.indexOfFirst { esLaMisma(it, subtitulosDelTitulo.pista) }
                if (indice >= 0) IndexSelection(indice) else TrackSelector.selectTrack("no", pistas)
            }
        }
    }

    private fun desdeQuePulso(): Long? {
        if (pulsadoEnMs > 0L) {
            return SystemClock.elapsedRealtime() - pulsadoEnMs
        }
        return null
    }

    /** Comprueba que el proveedor responde por el título; cualquier fallo cuenta como no. */
    suspend fun elTituloContesta(st: PlayerUiState): Boolean = runCatching {
        val id = st.contentId
        if (id > 0) {
            if (st.contentType == "series") {
                upstreamRepository.getSeriesInfo(id)
            } else {
                upstreamRepository.getVodInfo(id)
            }
            true
        } else {
            false
        }
    }.getOrDefault(false)

    fun episodiosDe(series: SeriesCacheEntity): Map<String, List<UpstreamEpisode>> {
        // The JSON is a map from the season number as text to its episodes. Missing or malformed
        // JSON gives an empty map rather than an error.
        val episodesJson = series.episodesJson ?: return emptyMap()
        val type: Type = object : TypeToken<Map<String, List<UpstreamEpisode>>>() {}.type
        val map = runCatching {
            Gson().fromJson<Map<String, List<UpstreamEpisode>>?>(episodesJson, type)
        }.getOrNull()
        return map ?: emptyMap()
    }

    private fun esLaMisma(una: SubtitleTrack, otra: SubtitleTrack): Boolean =
        una.language == otra.language && una.label == otra.label && una.forced == otra.forced

    /**
     * Anything but "live" counts as on demand, including "movie" and "series".
     */
    private fun esVod(): Boolean = _uiState.value.contentType != "live"

    // ---- from PlayerViewModel.4.kt ----
    /**
     * Espera hasta [ms] mirando cada VISTAZO_AL_DNS_MS el último fallo de conexión registrado:
     * devuelve true si es de DNS y tiene dos minutos o menos. Devuelve false si la reproducción
     * arranca antes o se acaba la espera.
     */
    suspend fun esperarMirandoElDns(ms: Long): Boolean {
        // Example: ms = 20 000 gives four looks, at 5, 10, 15 and 20 s. A DNS failure recorded 90
        // s earlier returns true, one from 3 min earlier is ignored.
        var esperadoMs = 0L
        while (esperadoMs < ms) {
            delay(VISTAZO_AL_DNS_MS)
            esperadoMs += VISTAZO_AL_DNS_MS
            // Si ya arrancó la reproducción, no hace falta seguir mirando.
            if (hasStartedPlaying) return false
            val ahora = System.currentTimeMillis()
            // The failure is a pair of the connection kind and its wall-clock time in
            // milliseconds. A future timestamp falls outside 0..120 000 and is ignored.
            val tipoDeFallo = ultimoFalloDeConexion
                ?.takeIf { ahora - it.second in 0L..120_000L }
                ?.first
            if (tipoDeFallo == ConnectionKind.DNS) return true
        }
        return false
    }

    /**
     * Selección de subtítulos
     */
    fun handleSubtitles() {
        val player = exoPlayer ?: return
        // These indices include forced tracks, unlike the menu's subtitulosCompletos, so the two
        // lists can number tracks differently.
        val textTracks = pistasDe(C.TRACK_TYPE_TEXT)

        when (val choice = decidirSubtitulos(textTracks.map(::comoPista))) {
            NoSubtitleChoice -> {
                // Sin subtítulos elegidos: la pista de texto queda apagada.
                player.setTrackSelectionParameters(
                    player.trackSelectionParameters.buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                        .build()
                )
            }
            is IndexSelection -> {
                val (group, trackIndex) = textTracks[choice.index]
                // Forzar la pista de subtítulos elegida
                player.setTrackSelectionParameters(
                    player.trackSelectionParameters.buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, trackIndex))
                        .build()
                )
            }
        }
    }

    /**
     * Inicialización de ExoPlayer (Media3)
     *
     * Configura el tráfico de red y el motor principal de reproducción para este flujo.
     */
    fun initExoPlayer(url: String) {
        // The start deadline is armed before anything else, so even a player that fails to build
        // counts against the 60 s.
        armarPlazoDeArranque()

        // The previous player and its watchdogs go before building a new one, so two ExoPlayers
        // never run at once.
        releaseExoPlayer()
        cancelBufferingWatchdog()
        cancelarVigilanteDeArranque()

        // Medidor de audio nuevo para cada reproducción
        medidorDeAudio = SilenceSkippingAudioProcessor()
        // With HDMI passthrough the audio isn't decoded here, which vigilarElAudio uses to skip
        // its byte checks.
        audioDecodificado = !pasoDirectoHdmi
        msConAudio = 0L
        anotarAudioDelAparato()

        // 1. RENDERIZADORES DE AUDIO
        val renderersFactory = AudioRenderersFactory(context, pasoDirectoHdmi, medidorDeAudio)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        // 2. CLIENTE HTTP Y ESCUCHA DE TRANSFERENCIAS
        val httpDsf = OkHttpDataSource.Factory(okHttpClient)

        // The listener sees each transfer and records the first network byte for the
        // "stream_abrir" subphase.
        val transferListener = PrimerByte()
        val cmcdDataSourceFactory = DefaultDataSource.Factory(context, httpDsf)
            .setTransferListener(transferListener)

        val baseDataSourceFactory: DataSource.Factory = cmcdDataSourceFactory

        // Si hay cargador para esta URL, envuelve la fuente de datos.
        val cargadorUrl = cargadorPara(url)
        // With a loader, the network source is wrapped by it and shares the same listener, so the
        // first-byte timing still works.
        val cargadorDsf: DataSource.Factory? =
            cargadorUrl?.let { CargadorDataSourceFactory(cmcdDataSourceFactory, it, url, transferListener) }

        // 3. FLUJO DE GENERACIÓN DE MEDIA
        val interceptingDsf = SchemeFilteringDataSourceFactory(cargadorDsf ?: baseDataSourceFactory)
        val mediaSourceFactory = DefaultMediaSourceFactory(interceptingDsf)

        // 4. CONTROL DE CARGA
        // Con el cargador, buffer fijo y chico; sin él, según el perfil de buffer guardado.
        val dynamicLoadControl: DefaultLoadControl = if (cargadorUrl != null) {
            // Loader buffer: start after 1.5 s of media, or 3 s after a rebuffer, keep 15 to 30 s,
            // and a byte target from BufferSizes for 24 MiB. The allocator hands out 64 KiB
            // segments.
            DefaultLoadControl.Builder()
                .setAllocator(DefaultAllocator(true, 65536))
                .setBufferDurationsMs(15000, 30000, /* bufferForPlaybackMs = */ 1500, /* bufferForPlaybackAfterRebufferMs = */ 3000)
                .setTargetBufferBytes(BufferSizes.bytesFor(24 * 1_048_576, false))
                .setPrioritizeTimeOverSizeThresholds(false)
                .build()
        } else {
            // Without a loader the saved profile sets the buffer. ENERGY_SAVE keeps 30 s and
            // starts at 2.5 s, BALANCED keeps 60 s and starts at 5 s, PREMIUM keeps 90 to 120 s
            // and starts at 8 s. Their byte targets come from 40, 80 and 120 MiB.
            val profile = cachedBufferProfile
            val allocator = DefaultAllocator(true, 65536)
            when (profile) {
                BufferProfile.ENERGY_SAVE -> DefaultLoadControl.Builder()
                    .setAllocator(allocator)
                    .setBufferDurationsMs(30000, 30000, 2500, 5000)
                    .setTargetBufferBytes(BufferSizes.bytesFor(40 * 1_048_576, false))
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .build()
                BufferProfile.BALANCED -> DefaultLoadControl.Builder()
                    .setAllocator(allocator)
                    .setBufferDurationsMs(60000, 60000, 5000, 7000)
                    .setTargetBufferBytes(BufferSizes.bytesFor(80 * 1_048_576, false))
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .build()
                BufferProfile.PREMIUM -> DefaultLoadControl.Builder()
                    .setAllocator(allocator)
                    .setBufferDurationsMs(90000, 120000, 8000, 12000)
                    .setTargetBufferBytes(BufferSizes.bytesFor(120 * 1_048_576, false))
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .build()
            }
        }

        // 5. ENSAMBLADO PRINCIPAL
        val player = ExoPlayer.Builder(context, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(dynamicLoadControl)
            .setBandwidthMeter(bandwidthMeter)
            .build()
            .apply {
                // A local wake mode keeps the CPU awake during playback, and the player needs
                // wake-lock permission for it.
                setWakeMode(C.WAKE_MODE_LOCAL)
            }

        // The setter also publishes the player and attaches it to the video view.
        exoPlayer = player

        // 6. AJUSTES FINOS DE DECODIFICACIÓN
        player.setSeekParameters(SeekParameters.CLOSEST_SYNC)

        // The listeners receive this view model and report readiness, errors and tracks back into
        // it.
        player.addAnalyticsListener(PlayerAnalyticsListener(this))
        player.addListener(PlayerEventListener(this, player))

        // 7. PREPARACIÓN DE MEDIO
        val item = MediaItem.fromUri(url)
        player.setMediaItem(item)
        // Posición de partida para esta reproducción
        posicionAlEmpezar = _uiState.value.positionMs.coerceAtLeast(0L)

        if (_uiState.value.showResumeDialog) {
            // Con el diálogo de reanudación a la vista: prepara sin reproducir
            // hasta que el usuario decida
            player.playWhenReady = false
            // Prepared but paused. The seek and the start wait for seguirTrasElDialogo, after the
            // user answers.
            player.prepare()
        } else {
            // Reproducción normal: posiciona y arranca
            val startPos = _uiState.value.positionMs
            // A position of 0 skips the seek, starting from the beginning.
            if (startPos > 0) player.seekTo(startPos)
            player.prepare()
            player.play()
            startPositionUpdates()

            // Vigilante del arranque mientras no llegó el primer frame
            if (!hasStartedPlaying) {
                arrancarVigilanteDeArranque(player)
            }
        }
    }

    /**
     * Quita el prefijo "Serie - S01E01 - " y deja el título del episodio; si no queda nada,
     * devuelve el texto original.
     */
    fun limpiarTituloDeEpisodio(crudo: String): String {
        // The lazy prefix match stops at the first " - SxxEyy - ". Example: "Show - S01E02 -
        // Pilot" gives "Pilot". A bare "Show - S01E02 - " leaves nothing, so the original is
        // returned.
        val limpiado = crudo.replace(Pattern.compile("^.*?\\s*-\\s*S\\d+E\\d+\\s*-\\s*").toRegex(), "").trim()
        return limpiado.takeIf { it.isNotBlank() } ?: crudo
    }

    /**
     * Marca como elegida la pista de audio y/o de subtítulos por índice; un índice de
     * subtítulos negativo los deja apagados.
     */
    private fun marcarElegida(audio: Int? = null, subtitulos: Int? = null) {
        _uiState.update { state ->
            val audioTracks = if (audio == null) {
                state.pistasAudio
            } else {
                // Marks only the chosen row. A row outside the list leaves every row unchosen.
                state.pistasAudio.mapIndexed { i, pista -> pista.copy(elegida = i == audio) }
            }
            val subtitleTracks = if (subtitulos == null) {
                state.pistasSubtitulos
            } else {
                state.pistasSubtitulos.mapIndexed { i, pista -> pista.copy(elegida = i == subtitulos) }
            }
            // Example: subtitulos = -1 clears every row and sets "no subtitles". A null index
            // keeps both lists and the flag as they were.
            val subtitulosNo = if (subtitulos == null) state.subtitulosNo else subtitulos < 0
            state.copy(pistasAudio = audioTracks, pistasSubtitulos = subtitleTracks, subtitulosNo = subtitulosNo)
        }
    }

    /**
     * Anota, una sola vez por reproducción, cuándo llegó la URL del VOD y la subfase
     * desde el clic hasta ese momento.
     */
    fun marcarUrlEntregada() {
        // The first URL of a playback wins; later ones are ignored until the field is reset.
        if (urlEntregadaEnMs > 0L) return  // manda la primera URL
        urlEntregadaEnMs = SystemClock.elapsedRealtime()
        anotarSubfaseVod("vod_resolver", pulsadoEnMs, urlEntregadaEnMs)
    }

    /**
     * Marca como visto el contenido actual (no en vivo).
     */
    private fun marcarVisto() {
        val state = _uiState.value
        val contentId = state.contentId
        val totalMs = state.durationMs
        // Titles without an id, and live channels, are never marked.
        if (contentId <= 0 || state.contentType == "live") return

        // Duración real: la de VLC, si no la de ExoPlayer, si no la del estado.
        val dur = (vlcEngine?.getDuration() ?: exoPlayer?.duration ?: totalMs).takeIf { it > 0 }
            ?: totalMs

        // Copied before launching, so that a following cargar can't change the ids while the write
        // runs on the IO dispatcher.
        val episodeId = this.episodeId
        val seasonNumber = this.seasonNumber
        val episodeNumber = this.episodeNumber
        viewModelScope.launch(Dispatchers.IO) {
            markWatched(this@PlayerViewModel, state, seasonNumber, episodeNumber, episodeId, dur)
        }
    }

    /**
     * Acorta el MIME para un tag de evento: "video/avc" queda en "avc", sin "vnd." y con
     * 12 caracteres como mucho; sin MIME, "desconocido".
     */
    private fun mimeCorto(mime: String?): String =
        mime?.substringAfterLast('/', mime)?.replace("vnd.", "")?.take(12) ?: "desconocido"

    /**
     * Cuando CortesAbsorbidos.tocaAvisar lo pide, deja registro una sola vez de los cortes
     * que el cargador pudo tapar y, fuera de vivo, abre una incidencia automática.
     */
    private fun mirarCortesAbsorbidos() {
        val c = cargador ?: return
        if (!cargadorAvisado && CortesAbsorbidos.tocaAvisar(c.reconexiones, c.msSinDatos)) {
            // The flag is set before the live check, so live channels and titles without an id use
            // up the single report without sending it.
            cargadorAvisado = true
            val state = _uiState.value
            val tipo = state.contentType
            val contentId = state.contentId
            if (tipo == "live" || contentId <= 0) return

            val (tipoDeAviso, label) = PantallaDeError.contenidoDelReproductor(tipo, contentId, seasonNumber, episodeNumber)
            // Series report the episode id, and any id of 0 or less is sent as null.
            val idDelContenido = (if (tipo == "series") episodeId else contentId).takeIf { it > 0 }?.toString()

            Log.w("ETV_PLAYER", "Cortes tapados por el cargador (${c.reconexiones} reconexiones, ${c.msSinDatos / 1000} s sin datos): incidencia automática")
            runCatching {
                Telemetry.logAction("cargador:incidencia:${c.reconexiones}:${c.msSinDatos / 1000}")
            }
            viewModelScope.launch {
                abrirIncidenciaDelCargador(tipoDeAviso, label, state, c, idDelContenido)
            }
        }
    }

    /**
     * En series, cuando la posición entra en los créditos (el último 4 % de la duración,
     * entre 30 s y 150 s; solo con 5 min o más), muestra una vez la tarjeta del siguiente episodio.
     */
    fun mirarCreditos(posMs: Long, durMs: Long) {
        val state = _uiState.value
        if (state.contentType != "series" || state.showAutoplayOverlay || tarjetaDescartada) return
        if (state.nextEpisode == null || tarjetaSalio || tarjetaDescartada) return

        // Example: 45 min (2 700 000 ms) gives 4 % = 108 000 ms, so the credits start at 43:12. A
        // 10-minute episode rises to the 30 s floor, a 2-hour one is capped at 150 s, and under 5
        // min no card shows.
        val inicioCreditos = if (durMs < 300_000L) {
            null
        } else {
            durMs - (durMs * 0.04).toLong().coerceIn(30_000L, 150_000L)
        }
        if (inicioCreditos != null && posMs >= inicioCreditos) {
            // Set before the card is shown, so the next tick can't show it again.
            tarjetaSalio = true
            mostrarTarjetaSiguiente()
        }
    }

    /**
     * Si la reproducción no arrancó, pregunta una sola vez por contenido (y episodio)
     * si sigue en el catálogo.
     */
    fun mirarSiSigueEnElCatalogo(motivo: String) {
        val state = _uiState.value
        val tipo = state.contentType
        val contentId = state.contentId
        if (tipo == "live" || contentId <= 0) return
        if (hasStartedPlaying) return  // llegó al menos un frame

        val isSeries = tipo == "series"
        val episodio = if (isSeries) episodeId.takeIf { it > 0 } else null
        // The key is recorded even when an earlier query is still running and this call returns,
        // so that key is not asked again later.
        if (!yaPreguntados.add("$tipo:$contentId:${episodio ?: 0}")) return
        if (preguntaAlCatalogo?.isActive == true) return

        preguntaAlCatalogo = viewModelScope.launch {
            consultarCatalogo(isSeries, state, episodio, motivo)
        }
    }

    /**
     * Muestra la tarjeta del siguiente episodio: oculta los controles, pone el contador
     * en 15 s y arranca la cuenta atrás.
     */
    private fun mostrarTarjetaSiguiente() {
        // The card hides the controls and restarts the countdown from 15. AutoPlayContinuation
        // counts it down.
        _uiState.update {
            it.copy(
                controlsVisible = false,
                autoplayCountdown = 15,
                showAutoplayOverlay = true
            )
        }
        startAutoplayCountdown()
    }

    // ---- from PlayerViewModel.5.kt ----
    fun stopWithNetworkError(player: ExoPlayer) {
        // Stopping may throw on a released player, and that's ignored so the error state is still
        // published.
        runCatching { player.stop() }
        _uiState.update {
            it.copy(state = PlaybackState.ERROR, errorKind = ErrorKind.NETWORK)
        }
    }

    /**
     * Only after playback has started. Stalls within 1.5 s of a seek are the seek's own reload and
     * are skipped.
     */
    fun noteStallForHint(player: ExoPlayer) {
        if (!hasStartedPlaying) return
        val now = System.currentTimeMillis()
        val lastSeek = lastSeekTimestamp
        // Un corte justo después de un seek es la recarga del seek, no un síntoma.
        if (lastSeek > 0L && now - lastSeek < 1500L) return

        val total = droppedFramesTotal
        val droppedSinceLast = (total - droppedFramesAtLastStall).coerceAtLeast(0)
        droppedFramesAtLastStall = total
        // Media buffered ahead of the play head. Example: buffered to 70 s while playing at 58 s
        // gives 12 000 ms.
        val bufferAhead = (player.bufferedPosition - player.currentPosition).coerceAtLeast(0L)
        val sincePlaybackStart = (System.currentTimeMillis() - playbackStartedAtMs).coerceAtLeast(0L)

        runCatching {
            val engine = if (_uiState.value.usingFallbackPlayer) "libvlc" else "exoplayer"
            Telemetry.reportPlaybackStall(engine, droppedSinceLast, bufferAhead, Categories.normalizeCategory(_uiState.value.contentType))
        }

        val cortes = stallsSoFar + 1
        stallsSoFar = cortes
        // Buffer lleno y frames perdidos, o cortes repetidos al arrancar con buffer: el decodificador no da abasto.
        if (!fallbackAlreadyTried &&
            (bufferAhead >= 10000L && droppedSinceLast >= 20 ||
                sincePlaybackStart <= 30000L && cortes >= 2 && bufferAhead >= 2000L)
        ) {
            Log.w(
                "ETV_PLAYER",
                "Va a saltos (cortes=$cortes, buffer=${bufferAhead}ms, dropped=+$droppedSinceLast) \u2192 paso a libVLC"
            )
            onExoPlayerFailed(ErrorKind.DEVICE_UNSUPPORTED, player.currentPosition.coerceAtLeast(0L))
            return
        }

        // Clasifica la causa una sola vez, con los cortes del último minuto.
        val cause: StallCause? = if (stallDetector.locked) {
            null
        } else {
            val stalls = stallDetector.waiters
            stalls.addLast(Stall(sincePlaybackStart, bufferAhead, droppedSinceLast))
            while (stalls.isNotEmpty() && sincePlaybackStart - stalls.first().atPlaybackMs > 60000L) {
                stalls.removeFirst()
            }
            if (sincePlaybackStart >= 30000L && stalls.size >= 3) {
                val count = stalls.size
                stallDetector.locked = true
                val deviceLike = stalls.count { it.droppedFrames >= 20 && it.bufferedAheadMs >= 10000L }
                val networkLike = stalls.count { it.droppedFrames < 20 && it.bufferedAheadMs <= 1500L }
                when {
                    // Example: three device-like stalls and no network-like ones give DEVICE; a
                    // mix of both gives UNCLEAR. The cause is only logged.
                    deviceLike * 2 > count && networkLike == 0 -> StallCause.DEVICE
                    networkLike * 2 > count && deviceLike == 0 -> StallCause.NETWORK
                    else -> StallCause.UNCLEAR
                }
            } else {
                null
            }
        }
        if (cause != null) {
            Log.w("ETV_STALL", "Cortes suficientes \u2192 causa=$cause bufferAhead=${bufferAhead}ms dropped=+$droppedSinceLast")
        }
    }

    fun onExoPlayerFailed(kind: ErrorKind, positionMs: Long, error: PlaybackException? = null) {
        // Kept so a later libVLC failure can say whether ExoPlayer had blamed the device.
        falloDeExoAntesDeVlc = kind
        val action = if (fallbackAlreadyTried) {
            ErrorAction.SHOW_ERROR
        } else {
            // Only kinds with ordinal 3 or 4 switch engines, and only while libVLC hasn't been
            // tried. Everything else takes the SHOW_ERROR path below.
            when (kind.ordinal) {
                3, 4 -> ErrorAction.SWITCH_TO_FALLBACK
                else -> ErrorAction.SHOW_ERROR
            }
        }

        val familia = when {
            // A null error with DEVICE_UNSUPPORTED comes from noteStallForHint's stall rule.
            error == null && kind == ErrorKind.DEVICE_UNSUPPORTED -> "decodificador_ahogado"
            error != null -> when (error.errorCode) {
                PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
                PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED -> "decodificador_no_arranca"
                // A decoding failure after the start (position > 0) is told apart from one at the
                // very start, which keeps the kind's name.
                PlaybackException.ERROR_CODE_DECODING_FAILED ->
                    if (positionMs > 0L) "decodificador_se_muere" else kind.name
                PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES,
                PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> "decodificador_no_puede"
                else -> kind.name
            }
            else -> kind.name
        }

        // Clase de la causa raíz, bajando como mucho cinco niveles.
        val excepcion = error?.let {
            // Follows the cause chain at most five levels and stops at a cause that points to
            // itself. Example: a wrapper around an IOException around a socket timeout reports the
            // timeout's class.
            var root: Throwable = it
            var depth = 0
            while (depth < 5) {
                val cause = root.cause
                if (cause == null || cause === root) break
                depth++
                root = cause
            }
            root.javaClass.simpleName
        }
        anotarFalloReproduccion("exoplayer", familia, ultimoHttpCode, excepcion, error?.errorCode, positionMs)

        if (action == ErrorAction.SHOW_ERROR) {
            val ordinal = kind.ordinal
            // Kinds other than ordinal 3 or 4 don't show the message: they reopen the stream, from
            // positionMs when positive and otherwise from the state's position.
            if (ordinal != 3 && ordinal != 4) {
                volverAPedir("error_" + kind.name.lowercase(Locale.ROOT), if (positionMs > 0L) positionMs else null)
                return
            }
            Log.w("ETV_PLAYER", "Sin respaldo posible (kind=$kind, yaIntentado=$fallbackAlreadyTried) \u2192 mensaje")
            _uiState.update {
                it.copy(state = PlaybackState.ERROR, errorKind = kind, errorCode = error?.errorCode)
            }
        } else {
            val streamUrl = _uiState.value.streamUrl
            val surface = fallbackSurface
            // The switch needs both a URL and libVLC's surface. Without them the message shows
            // instead.
            if (streamUrl.isNotBlank() && surface != null) {
                Log.w("ETV_PLAYER", "ExoPlayer no puede (kind=$kind) \u2192 paso a libVLC desde ${positionMs}ms")
                // The need for libVLC is saved for this title before starting it.
                rememberFallbackNeeded()
                startFallback(positionMs)
                return
            }
            Log.w("ETV_PLAYER", "Respaldo imposible (surface=${surface != null}) \u2192 mensaje")
            _uiState.update {
                it.copy(state = PlaybackState.ERROR, errorKind = kind, errorCode = error?.errorCode)
            }
        }
    }

    private fun pasarAVlcPorAudio(motivo: String) {
        // At most one audio-triggered switch, and none when libVLC is already running.
        if (fallbackAlreadyTried || vlcEngine != null) return
        val player = exoPlayer
        val currentPosition = if (player != null) {
            player.currentPosition.coerceAtLeast(0L)
        } else {
            _uiState.value.positionMs
        }
        Log.w("ETV_PLAYER", "Audio: $motivo \u2192 libVLC en ${currentPosition}ms")
        // Marks that a format, not a failure, sent playback to libVLC.
        porFormatoAlRespaldo = true
        startFallback(currentPosition, motivo = motivo)
    }

    /** Guarda el progreso en el historial y lo saca de los ocultos de la lista; devuelve si se dio por visto. */
    suspend fun persistirProgreso(
        contentId: Int,
        contentType: String,
        title: String,
        positionMs: Long,
        durationMs: Long,
    ): Boolean {
        // Example: 91 min watched of 100 min is past 90 %, so it counts as completed. An unknown
        // duration never does.
        val completed = durationMs > 0L && positionMs > (durationMs * 0.9).toLong()
        watchHistoryDao.upsert(
            WatchHistoryEntity(
                contentId, contentType, episodeId, seasonNumber,
                episodeNumber, title, positionMs, durationMs, completed
            )
        )
        // The title is taken out of the hidden entries of the continue list, so progress makes it
        // visible there again.
        continueListDao.deleteHiddenByContent(contentId.toString(), contentType)
        return completed
    }

    private fun pistasDe(tipo: Int): List<Pair<Tracks.Group, Int>> {
        val player = exoPlayer ?: return emptyList()
        // Each track of each group of the type becomes a (group, index) pair. The menu rows,
        // aplicarAudio and elegirAudio all use this order.
        return player.currentTracks.groups
            .filter { it.type == tipo }
            .flatMap { group -> (0 until group.length).map { Pair(group, it) } }
    }

    // ---- from PlayerViewModel.6.kt ----
    /** Publica en el estado las pistas de audio y subtítulos del motor activo. */
    fun publicarPistas() {
        // libVLC has its own track lists. ExoPlayer's are not read while it runs.
        if (vlcEngine != null) {
            publicarPistasVlc()
            return
        }
        if (exoPlayer == null) return
        val audios = pistasDe(C.TRACK_TYPE_AUDIO)
        // índices de las pistas que se rotulan como "Original"
        val originales = AudioTrackLabels.findSoleUnselected(
            ArrayList(audios.map { TrackSelector.isSpanishTrack(comoPista(it)) })
        )
        val pistasAudio = audios.mapIndexed { idx, (group, i) ->
            val f = group.getTrackFormat(i)
            val nombre = AudioTrackLabels.displayLanguageName(idx, f.language, f.label)
            val sub = if (idx in originales) {
                "Original"
            } else {
                // A label is only shown as detail when it adds something beyond the language name.
                f.label?.trim()?.takeIf { !it.isBlank() && !it.equals(nombre, ignoreCase = true) }
            }
            PistaEnPantalla(nombre = nombre, detalle = sub, elegida = group.isTrackSelected(i))
        }
        // disposición de canales de cada pista de audio
        val canales = audios.map { (group, i) ->
            when (group.getTrackFormat(i).channelCount) {
                1 -> "Mono"
                2 -> "Estéreo"
                6 -> "5.1"
                8 -> "7.1"
                else -> null
            }
        }
        // The channel layouts go alongside the rows so AudioTrackLabels can tell equal names
        // apart, for example two Spanish tracks in stereo and 5.1.
        val audiosConCanales = AudioTrackLabels.disambiguateLabels(ArrayList(pistasAudio), canales)
        // Forced subtitles are left out, so the row numbers match elegirSubtitulos.
        val subtitulos = subtitulosCompletos().mapIndexed { idx, (group, i) ->
            val f = group.getTrackFormat(i)
            val nombre = AudioTrackLabels.displayLanguageName(idx, f.language, f.label)
            val sub = f.label?.trim()?.takeIf { !it.isBlank() && !it.equals(nombre, ignoreCase = true) }
            PistaEnPantalla(nombre = nombre, detalle = sub, elegida = group.isTrackSelected(i))
        }
        _uiState.update {
            it.copy(
                pistasAudio = audiosConCanales,
                pistasSubtitulos = AudioTrackLabels.disambiguateLabels(ArrayList(subtitulos), emptyList()),
                subtitulosNo = subtitulos.none { s -> s.elegida },
            )
        }
    }

    /** La lista de pistas de VLC (su identificador y su etiqueta). */
    private fun publicarPistasVlc() {
        val vlc = vlcEngine ?: return
        val audios = vlc.getAudioTracks()
        // libVLC's active track ids. Any failure, or no media player, gives -1, which matches no
        // listed track.
        val audioActivo = runCatching { vlc.mediaPlayer?.audioTrack ?: -1 }.getOrDefault(-1)
        val originales = AudioTrackLabels.findSoleUnselected(
            ArrayList(audios.map { (_, etiqueta) -> TrackSelector.isSpanishTrack(SubtitleTrack(etiqueta)) })
        )
        val subs = subtitulosCompletosVlc()
        val subActivo = runCatching { vlc.mediaPlayer?.spuTrack ?: -1 }.getOrDefault(-1)
        _uiState.update { state ->
            val pistasAudio = audios.mapIndexed { idx, (id, etiqueta) ->
                PistaEnPantalla(
                    nombre = AudioTrackLabels.displayLanguageName(idx, null, etiqueta),
                    detalle = if (idx in originales) "Original" else null,
                    elegida = id == audioActivo,
                )
            }
            val pistasSub = subs.mapIndexed { idx, (id, etiqueta) ->
                PistaEnPantalla(
                    nombre = AudioTrackLabels.displayLanguageName(idx, null, etiqueta),
                    detalle = null,
                    elegida = id == subActivo,
                )
            }
            state.copy(
                pistasAudio = AudioTrackLabels.disambiguateLabels(ArrayList(pistasAudio), emptyList()),
                pistasSubtitulos = AudioTrackLabels.disambiguateLabels(ArrayList(pistasSub), emptyList()),
                subtitulosNo = subs.none { (id, _) -> id == subActivo },
            )
        }
    }

    private fun releaseExoPlayer() {
        // Watchdogs go first so none fires against a player being released.
        cancelBufferingWatchdog()
        cancelarVigilanteDeArranque()
        val player = exoPlayer
        if (player != null) {
            // A failing stop is ignored, but release still runs.
            runCatching { player.stop() }
            player.release()
        }
        exoPlayer = null
    }

    /** Suelta el motor VLC sin esperar: el cierre va en una corrutina aparte. */
    fun releaseFallback() {
        anotarAbandonoDeVlcSiProcede()
        cancelarVigilanteDeVlc()
        val engine = vlcEngine
        // Cleared before the release, so libVLC callbacks arriving meanwhile see no engine.
        vlcEngine = null
        if (engine == null) return
        // The release runs on soltarScope, which outlives viewModelScope, so it finishes even when
        // the screen's scope is cancelled.
        soltarScope.launch { engine.release() }
    }

    private fun rememberFallbackNeeded(forceSoftwareDecoding: Boolean = false) {
        val state = _uiState.value
        // Live channels and titles without an id are never remembered. The episode id makes the
        // preference per episode for series.
        if (state.contentId > 0 && state.contentType != "live") {
            viewModelScope.launch(Dispatchers.IO) {
                catalogDao.setPlaybackEnginePref(PlaybackEnginePrefEntity(state.contentId, state.contentType, episodeId, forceSoftwareDecoding = forceSoftwareDecoding))
            }
        }
    }

    fun rendirsePorFlujoMuerto() {
        val posicion = runCatching { exoPlayer?.currentPosition ?: 0L }.getOrDefault(0L)
        // The current position, or 0 if the player fails to give it, is passed on so a switch or
        // reopen resumes there.
        onExoPlayerFailed(ErrorKind.STREAM_CUT, posicion)
    }

    fun rendirseSinArrancar(motivo: String, intentos: Int) {
        Log.w(
            "ETV_PLAYER",
            "Nunca ha dado imagen en $intentos intentos ($motivo) → no se puede ver ahora; se deja de pedir",
        )
        // The tag is cut to 64 characters.
        runCatching { Telemetry.logAction("player:no_se_puede_ver:$motivo:$intentos".take(64)) }
        // All timers and the pending reopen stop, so nothing retries after giving up.
        plazoDeArranque?.cancel()
        reaperturaJob?.cancel()
        reaperturaDesdeMs = null
        cancelBufferingWatchdog()
        cancelarVigilanteDeArranque()
        _uiState.update {
            it.copy(
                state = PlaybackState.ERROR,
                errorKind = ErrorKind.NOT_READY,
                noSePuedeVer = true,
            )
        }
    }

    /**
     * Clears the stall window and counters and marks playback as not started, so the next start is
     * judged from scratch.
     */
    private fun resetStallDetection() {
        val detector = stallDetector
        detector.waiters.clear()
        detector.locked = false
        droppedFramesTotal = 0
        droppedFramesAtLastStall = 0
        hasStartedPlaying = false
        arranques.count = 0
                playbackStartedAtMs = 0L
        stallsSoFar = 0
    }

    /** Guarda la estimación de ancho de banda y publica la media de las últimas tres muestras. */
    fun sampleBandwidth() {
        val readout = bandwidthReadout
        val bitrateEstimate = bandwidthMeter.bitrateEstimate
        val muestras = readout.samples
        // Only positive estimates count, and the last three are kept.
        if (bitrateEstimate > 0L) {
            muestras.addLast(bitrateEstimate)
            while (muestras.size > 3) {
                muestras.removeFirst()
            }
        }
        val recientes = bandwidthReadout.samples
        var texto = ""
        // Example: 2 000 000, 3 000 000 and 4 000 000 bit/s average 3 000 000, shown as "3,0 Mbps"
        // with the Spanish decimal comma; an 800 000 average shows "800 Kbps". Under three samples
        // the text is empty.
        if (recientes.size >= 3) {
            val media = recientes.sum() / recientes.size
            if (media > 0L) {
                texto = if (media < 1_000_000L) {
                    "${media / 1000} Kbps"
                } else {
                    String.format(Locale("es", "ES"), "%.1f Mbps", media / 1e6)
                }
            }
        }
        // The state is only updated when the text changes.
        if (texto != _uiState.value.bitrate) {
            _uiState.update { it.copy(bitrate = texto) }
        }
    }

    private fun saveWatchProgress() {
        val state = _uiState.value
        val engine = vlcEngine
        // libVLC's figures come first. Live channels, titles without an id and positions of 0 are
        // never saved.
        if (state.contentId > 0 && state.contentType != "live" && (engine != null || exoPlayer != null)) {
            val position = if (engine != null) engine.getPosition() else exoPlayer!!.currentPosition
            val duration = if (engine != null) {
                engine.getDuration()
            } else {
                // ExoPlayer's duration is negative while unknown, so it is clamped to 0, which
                // persistirProgreso treats as not completed.
                exoPlayer!!.duration.coerceAtLeast(0L)
            }
            if (position > 0L) {
                viewModelScope.launch(Dispatchers.IO) {
                    persistirProgreso(state.contentId, state.contentType, state.title, position, duration)
                }
            }
        }
    }

    // ---- from PlayerViewModel.7.kt ----

    companion object {
        private const val TAG = "ETV_PLAYER"
    }

    suspend fun sePuedeVerOtraVez(kind: ErrorKind): Boolean {
        val estado = _uiState.value
        // A title not found in the catalogue cache is asked of the provider directly. Device and
        // damaged-content errors never come back on their own, so they answer false.
        if (!fromCatalog) {
            val comprobacion: suspend () -> Boolean = { elTituloContesta(estado) }
            // Sin catálogo: solo se reintenta si el error no es del dispositivo ni del contenido
            return if (kind != ErrorKind.DEVICE_UNSUPPORTED && kind != ErrorKind.CONTENT_DAMAGED) {
                comprobacion()
            } else {
                false
            }
        }
        val esSerie = estado.contentType == "series"
        val episodio = if (esSerie) episodeId.takeIf { it > 0 } else null
        // Catalogue titles ask whether the title, or this episode of it, is still listed. Only
        // EXISTE allows another try.
        val veredicto = retirado.preguntar(esSerie, estado.contentId, episodio)
        return veredicto == SigueEnElCatalogo.Veredicto.EXISTE
    }

    private fun seguirTrasElDialogo(pos: Long) {
        // Three paths, in order: a libVLC start that waited for the dialog, seeking libVLC, or
        // seeking ExoPlayer.
        val forzarSoftware = vlcTrasElDialogo
        if (forzarSoftware != null) {
            vlcTrasElDialogo = null
            _uiState.update { it.copy(positionMs = pos) }
            if (fallbackSurface != null) {
                startFallback(pos, forzarSoftware)
                return
            }
            // Without a surface the start is parked until attachFallbackSurface.
            pendingFallbackStartMs = pos
            pendingFallbackForceSoftware = forzarSoftware
            return
        }
        val vlc = vlcEngine
        if (vlc != null) {
            vlc.seekTo(pos)
            vlc.play()
            pausadoPorElCliente = false
            _uiState.update { it.copy(state = PlaybackState.PLAYING, positionMs = pos) }
            startPositionUpdates()
            return
        }
        val player = exoPlayer ?: return
        // The seek time stops noteStallForHint from counting the seek's reload as a stall.
        lastSeekTimestamp = System.currentTimeMillis()
        player.seekTo(pos)
        player.playWhenReady = true
        player.play()
        startPositionUpdates()
    }

    /**
     * Siguiente episodio tras el actual: el próximo de la misma temporada o, si es
     * el último, el primero de la siguiente temporada por número.
     */
    fun siguienteEpisodio(todos: Map<String, List<UpstreamEpisode>>): Triple<UpstreamEpisode, Int, Int>? {
        val lista = todos[seasonNumber.toString()] ?: return null
        // The current episode is found by its id within the current season. If it is missing, no
        // next episode is offered.
        val indice = lista.indexOfFirst { it.id?.toIntOrNull() == episodeId }
        if (indice < 0) return null
        if (indice < lista.size - 1) {
            val episodio = lista[indice + 1]
            // Without an episode number, the next position's 1-based number is used. Example:
            // index 3 gives episode 5.
            return Triple(episodio, seasonNumber, episodio.episodeNum ?: (indice + 2))
        }
        // Seasons are sorted as numbers, so after "2" comes "10", not "3". Non-numeric keys are
        // skipped.
        val temporadas = todos.keys.mapNotNull { it.toIntOrNull() }.sorted()
        val posicion = temporadas.indexOf(seasonNumber)
        if (posicion >= 0 && posicion < temporadas.size - 1) {
            val siguiente = temporadas[posicion + 1]
            val episodio = todos[siguiente.toString()]?.firstOrNull()
            if (episodio != null) {
                return Triple(episodio, siguiente, episodio.episodeNum ?: 1)
            }
        }
        return null
    }

    private fun startAutoplayCountdown() {
        // The previous countdown is cancelled, so only one runs.
        autoplayJob?.cancel()
        autoplayJob = viewModelScope.launch(block = AutoPlayContinuation(this))
    }

    fun startBufferingWatchdog(player: ExoPlayer) {
        // One buffer watch at a time. It checks once and only logs.
        bufferingWatchdogJob?.cancel()
        bufferingWatchdogJob = viewModelScope.launch { caseBufferWatchdog(player) }
    }

    fun startFallback(
        positionMs: Long,
        forceSoftwareDecoding: Boolean = false,
        esReanudacion: Boolean = false,
        motivo: String? = null,
    ) {
        val url = _uiState.value.streamUrl
        val surface = fallbackSurface
        // Without a URL or libVLC's surface nothing changes except the log below. Callers wanting
        // to wait set pendingFallbackStartMs themselves.
        if (!url.isBlank() && surface != null) {
            // Set before the dialog check, so even a deferred start counts as the one try with
            // libVLC.
            armarPlazoDeArranque()
            fallbackAlreadyTried = true
            // With the resume dialog open, ExoPlayer is released and the screen switches, but
            // libVLC only starts from seguirTrasElDialogo with the chosen point.
            if (_uiState.value.showResumeDialog) {
                // El respaldo arranca cuando el usuario responda al diálogo de reanudar
                vlcTrasElDialogo = forceSoftwareDecoding
                releaseExoPlayer()
                _uiState.update { it.copy(usingFallbackPlayer = true) }
                Log.w(TAG, "respaldo en espera: primero el di\u00e1logo de reanudar")
                return
            }
            // A reopen or a return from the background is not a new switch and is not reported.
            if (!esReanudacion) {
                runCatching {
                    Telemetry.reportPlayerSwitch(
                        motivo ?: if (forceSoftwareDecoding) "codec_sin_hardware_fiable" else "exoplayer_no_puede"
                    )
                }
            }
            releaseExoPlayer()
            cancelBufferingWatchdog()
            cancelarVigilanteDeArranque()
            _uiState.update {
                it.copy(state = PlaybackState.BUFFERING, errorKind = null, usingFallbackPlayer = true)
            }
            esperaDelRespaldo.pending = true
            pistasVlcAplicadas = false
            // Needed before urlParaElRespaldo below, which reads it to prepare the loader for a
            // jump.
            inicioVlcPendienteMs = positionMs
            val engine = VlcPlayer(
                context,
                {
                    // Play callback. It clears the pending flag and watchdog, reports the start
                    // only on the way into PLAYING, resets the deadline count and ends any
                    // reconnection.
                    esperaDelRespaldo.pending = false
                    cancelarVigilanteDeVlc()
                    playbackActivityStore.setFlag(true)
                    if (_uiState.value.state != PlaybackState.PLAYING) {
                        anotarInicioReproduccionVlc()
                    }
                    hasStartedPlaying = true
                    arranques.count = 0
                    _uiState.update { it.copy(state = PlaybackState.PLAYING, usingFallbackPlayer = true, yaEmpezo = true) }
                    anotarRecuperacion()
                    startPositionUpdates()
                    // Tracks are chosen once per start, not on every resume from a pause.
                    if (!pistasVlcAplicadas) {
                        pistasVlcAplicadas = true
                        aplicarPistasVlc()
                    }
                    val inicioPendiente = inicioVlcPendienteMs
                    inicioVlcPendienteMs = 0L
                    val vlc = vlcEngine
                    // Posición de arranque pendiente: se aplica una vez que libVLC ya reproduce
                    if (vlc != null && inicioPendiente > 5000L) {
                        viewModelScope.launch { corregirInicioDeVlc(inicioPendiente, vlc) }
                    }
                },
                {
                    // Buffering callback: a paused player stays PAUSED rather than appearing to
                    // load.
                    val estado = if (pausadoPorElCliente) PlaybackState.PAUSED else PlaybackState.BUFFERING
                    _uiState.update { it.copy(state = estado) }
                },
                {
                    // End callback: alTerminar decides whether it is a real end or a cut.
                    esperaDelRespaldo.pending = false
                    cancelarVigilanteDeVlc()
                    _uiState.update { it.copy(state = PlaybackState.PAUSED, isContentEnded = true) }
                    alTerminar()
                },
                fallo@{
                    esperaDelRespaldo.pending = false
                    cancelarVigilanteDeVlc()
                    // Failure callback. Before any picture, a failure with no loader, or with a
                    // loader that knows the file's total, shows the final error. Otherwise the
                    // stream is reopened from libVLC's position.
                    if (!hasStartedPlaying) {
                        val cargadorActual = cargador
                        if (cargadorActual == null || cargadorActual.total != null) {
                            Log.w(TAG, "libVLC tampoco puede \u2192 mensaje definitivo")
                            anotarFalloReproduccion(
                                "libvlc",
                                "libvlc_tampoco_puede",
                                posicionMs = vlcEngine?.getPosition() ?: 0L,
                            )
                            val tipo = if (falloDeExoAntesDeVlc != ErrorKind.DEVICE_UNSUPPORTED) {
                                ErrorKind.NOT_READY
                            } else {
                                ErrorKind.DEVICE_UNSUPPORTED
                            }
                            _uiState.update { it.copy(state = PlaybackState.ERROR, errorKind = tipo) }
                            return@fallo
                        }
                    }
                    val posicion = vlcEngine?.getPosition() ?: 0L
                    volverAPedir("respaldo_error", if (posicion <= 0L) null else posicion)
                },
                { ancho, alto, sarNum, sarDen ->
                    _uiState.update {
                        it.copy(
                            videoAncho = ancho,
                            videoAlto = alto,
                            sarNum = if (sarNum > 0) sarNum else 1,
                            sarDen = if (sarDen > 0) sarDen else 1,
                        )
                    }
                },
            )
            val tamano = tamanoDeLaSuperficieDelRespaldo
            if (tamano != null) {
                engine.setSurfaceSize(tamano.first, tamano.second)
            }
            val urlRespaldo = urlParaElRespaldo(url)
            val subtitulos = fallbackSubtitulos
            // Caché mínima de red según el perfil de buffer
            val cacheMinimaMs = when (cachedBufferProfile.ordinal) {
                0 -> 2500
                1 -> 5000
                2 -> 8000
                else -> throw NoWhenBranchMatchedException()
            }
            // Hasta 1.5 GiB de memoria se usa una caché menor
            val memoria = ramDelAparatoMb * 1_048_576L
            engine.start(
                urlRespaldo,
                surface,
                subtitulos,
                positionMs,
                maxOf(cacheMinimaMs, if (memoria in 1L..1_610_612_736L) 15000 else 25000),
                forceSoftwareDecoding,
            )
            arrancarVigilanteDeVlc()
            // The engine becomes current only after start returns.
            vlcEngine = engine
            return
        }
        Log.w(TAG, "startFallback sin URL o sin superficie \u2014 se aborta")
    }

    // ---- from PlayerViewModel.8.kt ----
    private fun startPositionUpdates() {
        positionUpdateJob?.cancel()
        positionUpdateJob = viewModelScope.launch {
            // Cada segundo: vigila atascos, el audio y las estadísticas
            while (isActive) {
                // Under libVLC this loop doesn't read its position: the state's value is used, and
                // the loader and credits steps are skipped.
                val pos = exoPlayer?.currentPosition ?: _uiState.value.positionMs
                // Under ExoPlayer each tick publishes the position, moves the loader and watches for the credits.
                if (exoPlayer != null) {
                    _uiState.update { it.copy(positionMs = pos) }
                    cargadorEnMarcha(pos, _uiState.value.durationMs)
                    mirarCreditos(pos, _uiState.value.durationMs)
                }
                // The stall, audio and stats checks run every second under either engine. Each one
                // returns early when it doesn't apply.
                vigilarAtasco(pos)
                vigilarElAudio()
                updateStats()
                delay(1_000L)
            }
        }
    }

    private fun stopPositionUpdates() {
        positionUpdateJob?.cancel()
    }

    // Subtítulos de texto que no son parciales (forzados)
    private fun subtitulosCompletos(): List<Pair<Tracks.Group, Int>> =
        pistasDe(C.TRACK_TYPE_TEXT).filter { par ->
            val pista: SubtitleTrack = comoPista(par)
            !AudioTrackLabels.isForcedSubtitle(pista.language, pista.forced)
        }

    private fun subtitulosCompletosVlc(): List<Pair<Int, String>> =
        (vlcEngine?.getSubtitleTracks() ?: emptyList()).filter { !AudioTrackLabels.isForcedSubtitle(it.second, false) }

    fun switchToFallbackIfCodecHasNoUsableDecoder(tracks: Tracks, player: ExoPlayer) {
        if (fallbackAlreadyTried || _uiState.value.usingFallbackPlayer) return
        // Only the first video track's format is inspected.
        val format = tracks.groups.asSequence()
            .filter { it.type == C.TRACK_TYPE_VIDEO }
            .flatMap { group -> (0 until group.length).asSequence().map(group::getTrackFormat) }
            .firstOrNull() ?: return
        val delMime = parseCodecList(format.sampleMimeType)
        // Codecs are taken both from the codecs string and from the sample MIME. An AV1 match wins
        // over an MPEG-4 one.
        val todos = parseCodecList(format.codecs) + delMime
        val issue = when {
            todos.any { it in AV1_CODECS } -> CodecIssue.NO_USABLE_HARDWARE_DECODER
            todos.any { it in MPEG4_CODECS } -> CodecIssue.SLOW_SEEK
            else -> null
        } ?: return
        // The issue decides whether libVLC must decode in software. The same flag is saved for the
        // title and kept for a deferred start.
        val porSoftware = issue.porSoftware
        Log.w(
            "ETV_PLAYER",
            "C\u00f3dec al respaldo por $issue (mime=${format.sampleMimeType} codecs=${format.codecs}) \u2192 libVLC directo, porSoftware=$porSoftware"
        )
        rememberFallbackNeeded(porSoftware)
        porFormatoAlRespaldo = true
        pendingFallbackForceSoftware = porSoftware
        startFallback(player.currentPosition.coerceAtLeast(0L), porSoftware)
    }

    fun updateStats() {
        val player = exoPlayer ?: return
        val videoFormat = player.videoFormat
        // An unknown format clears the resolution text.
        val resolucion = if (videoFormat != null) "${videoFormat.width}x${videoFormat.height}" else ""
        _uiState.update { it.copy(resolution = resolucion) }
    }

    private fun urlParaElRespaldo(url: String): String {
        // Without a loader, libVLC reads the URL directly. With one, it reads the loader's local
        // address.
        val cargador: Cargador = cargadorPara(url) ?: return url
        // A start past 5 s lets the loader expect a jump ahead.
        if (inicioVlcPendienteMs > 5000L) {
            cargador.esperarSalto()
        }
        // Extensión del último segmento de la ruta, solo si es corta
        val extension = url.substringAfterLast('/').substringAfterLast('.', "")
        return cargadores.urlLocal(cargador, if (extension.isBlank() || extension.length > 5) null else extension)
    }

    fun vigilarAtasco(pos: Long) {
        val ahora = SystemClock.elapsedRealtime()
        val estado = _uiState.value
        val vlc = vlcEngine
        val player: Player? = exoPlayer
        // Only a started, unpaused, playing stream is watched, and not while the menu is open,
        // during a fast seek or while a reopen waits.
        val vigilando = hasStartedPlaying && !pausadoPorElCliente && estado.state == PlaybackState.PLAYING &&
                !opcionesAbiertas && !estado.avanzando && estado.state != PlaybackState.ERROR &&
                reaperturaJob?.isActive != true &&
                (vlc != null || player?.playWhenReady == true)
        // Movement feeds the backoff policy's progress time. A frozen or unwatched tick clears it.
        if (pos != posicionVista && vigilando) {
            motor.recordTime(ahora)
        } else {
            motor.lastMs = null
        }
        if (vigilando && pos == posicionVista) {
            // Example: frozen from t = 0, ticks do nothing until t = 12 s, which reopens at that
            // point. The window then moves to t = 30 s, so a second retry needs the picture frozen
            // until t = 42 s.
            val accion = if (ahora - paradoDesdeMs < 12_000L) StallAction.NADA else StallAction.REINTENTAR_AQUI
            if (accion != StallAction.NADA) {
                paradoDesdeMs = ahora + 18_000L
                val motorActivo = if (vlc != null) "vlc" else "exo"
                Log.w("ETV_PLAYER", "Atasco en ${pos}ms ($motorActivo) \u2192 $accion")
                runCatching { registrarEvento("rescate:${accion.name.lowercase()}:$motorActivo") }
                when (accion) {
                    StallAction.NADA -> Unit
                    StallAction.REINTENTAR_AQUI ->
                        volverAPedir("atasco", if (estado.contentType == "live") 0L else pos)
                    StallAction.AL_RESPALDO -> startFallback(pos, motivo = "atasco")
                }
            }
        } else {
            posicionVista = pos
            // Movement or not watching restarts the clock at now. While watching, the 18 s grace
            // after a retry isn't cut short.
            if (!vigilando || ahora > paradoDesdeMs) {
                paradoDesdeMs = ahora
            }
        }
    }

    fun vigilarElAudio() {
        if (vlcEngine != null) return
        val player: Player = exoPlayer ?: return
        if (!player.isPlaying) return
        msConAudio += 1000L
        val pistas = player.currentTracks
        // A stream without audio, or with passthrough, is never judged. Audio selected but not
        // output, or no input bytes, after 8 s counts as no output. Only silence after 20 s counts
        // as mute.
        val estado = when {
            !pistas.containsType(C.TRACK_TYPE_AUDIO) -> AudioStallState.SIGUE
            !pistas.isTypeSelected(C.TRACK_TYPE_AUDIO) ->
                if (msConAudio >= 8000L) AudioStallState.SIN_SALIDA else AudioStallState.SIGUE
            !audioDecodificado -> AudioStallState.SIGUE
            medidorDeAudio.totalInputBytes == 0L ->
                if (msConAudio >= 8000L) AudioStallState.SIN_SALIDA else AudioStallState.SIGUE
            medidorDeAudio.nonSilentBytes == 0L && msConAudio >= 20000L -> AudioStallState.MUDO
            else -> AudioStallState.SIGUE
        }
        val mime = mimeCorto(formatoDeAudio?.sampleMimeType)
        when (estado) {
            AudioStallState.SIGUE -> Unit
            AudioStallState.MUDO -> pasarAVlcPorAudio("audio_mudo:$mime")
            AudioStallState.SIN_SALIDA -> pasarAVlcPorAudio("audio_sin_salida:$mime")
        }
    }

    private fun vigilarElError(kind: ErrorKind) {
        vigilanciaDelError?.cancel()
        // No watch on a title that was given up or withdrawn, and none for device or
        // damaged-content errors.
        if (_uiState.value.noSePuedeVer || _uiState.value.yaNoDisponible) return
        if (kind == ErrorKind.DEVICE_UNSUPPORTED || kind == ErrorKind.CONTENT_DAMAGED) return
        // A title that never started shows the "doesn't start" screen, and the others get the
        // screen for their kind.
        val pantalla = if (_uiState.value.noArranca) {
            PantallaDeError.REPRODUCTOR_NO_ARRANCA
        } else {
            PantallaDeError.delReproductor(kind, _uiState.value.contentType == "live", false)
        }
        val aviso = ErrorNotice(pantalla.id)
        vigilanciaDelError = viewModelScope.launch {
            mostrarErrorSiSigue(aviso, kind)
        }
    }

    fun volverAPedir(motivo: String, posicionMs: Long?) {
        // No URL, or a reopen already waiting, ignores the call.
        if (_uiState.value.streamUrl.isBlank()) return
        if (reaperturaJob?.isActive == true) return
        val ahora = System.currentTimeMillis()
        // Solo cuenta un fallo de red de los últimos dos minutos
        val falloReciente = ultimoFalloDeRed?.takeIf { ahora - it.second in 0L..120_000L }?.first
        if (falloReciente == TipoDeFalloDeRed.DNS) {
            Log.w("ETV_PLAYER", "El nombre del servidor de contenidos no se resuelve (DNS) \u2192 mensaje")
            _uiState.update {
                it.copy(state = PlaybackState.ERROR, errorKind = ErrorKind.NETWORK, faseReconexion = null)
            }
            return
        }
        val espera = motor.nextDelay()
        val intento = motor.attempts
        // Reopens before any picture are counted for on-demand content, and the fifth gives up.
        if (!hasStartedPlaying && _uiState.value.contentType != "live") {
            val intentos = ++arranques.intentos
            if (intentos >= 5) {
                rendirseSinArrancar(motivo, intentos)
                return
            }
        }
        // The first attempt of a run asks whether the title is still listed. If playback had
        // started, it also counts as a cut.
        if (intento == 1) {
            mirarSiSigueEnElCatalogo(motivo)
        }
        if (reaperturaDesdeMs == null) {
            reaperturaDesdeMs = SystemClock.elapsedRealtime()
        }
        if (hasStartedPlaying && intento == 1) {
            anotarCorte()
        }
        // The engine is chosen now, so reabrir reopens with the one that was playing.
        val conVlc = vlcEngine != null
        cancelBufferingWatchdog()
        cancelarVigilanteDeArranque()
        plazoDeArranque?.cancel()
        val motorActivo = if (conVlc) "vlc" else "exo"
        Log.w("ETV_PLAYER", "Se vuelve a pedir ($motivo, intento $intento, $motorActivo) en ${espera}ms")
        // Only attempts 1 to 3 and every 10th are logged to telemetry.
        if (intento <= 3 || intento % 10 == 0) {
            runCatching { registrarEvento("player:reabre:$motivo:$intento".take(64)) }
        }
        _uiState.update {
            it.copy(
                state = PlaybackState.BUFFERING,
                errorKind = null,
                faseReconexion = ChannelSource.RECONECTANDO,
                positionMs = posicionMs ?: it.positionMs
            )
        }
        // The job waits for the delay and then reopens. Cancelling it drops that reopen.
        reaperturaJob = viewModelScope.launch {
            delay(espera)
            reabrir(motivo, conVlc)
        }
    }

    fun alAbrirOpciones() {
        // The open menu stops vigilarAtasco until showControls clears the flag.
        opcionesAbiertas = true
        publicarPistas()
        runCatching { registrarEvento("player:opciones") }
    }

    fun alAvanceRapido(activo: Boolean, despues: SeekPhase = SeekPhase.COMO_ESTABA) {
        if (activo) {
            // Under libVLC "playing" means any state but PAUSED. Under ExoPlayer it means
            // playWhenReady.
            val reproducia = if (vlcEngine != null) {
                _uiState.value.state != PlaybackState.PAUSED
            } else {
                exoPlayer?.playWhenReady == true
            }
            reproduciaAntesDelAvance = reproducia
            if (reproducia) {
                pausar()
            }
            return
        }
        // COMO_ESTABA only resumes if playback was running when the fast seek began.
        when (despues) {
            SeekPhase.REPRODUCIR -> reproducir()
            SeekPhase.COMO_ESTABA -> if (reproduciaAntesDelAvance) reproducir()
            SeekPhase.PAUSAR -> pausar()
        }
        reproduciaAntesDelAvance = false
    }

    fun alAvanzar(activo: Boolean) {
        // A repeat of the current value is ignored.
        if (_uiState.value.avanzando == activo) return
        _uiState.update { it.copy(avanzando = activo) }
        if (!activo) {
            showControls()
            return
        }
        // Mientras se avanza, los controles quedan fijos en pantalla
        controlsHideJob?.cancel()
        _uiState.update { it.copy(controlsVisible = true) }
    }

    // ---- what the player screen, its key handler and its views call ----

    private var vistaDeVideo: PlayerView? = null

    /** Opens [streamUrl]: the resume point and metadata are read, then the engine starts. */
    fun cargar(streamUrl: String, title: String, contentId: Int, contentType: String?, episode: Int, season: Int, episodeNum: Int, inicio: String?) {
        // A null type is treated as "movie".
        val tipo = contentType ?: "movie"
        // The catalogue's and the detail's play routes hand no address: the title's own is built first.
        if (streamUrl.isBlank()) {
            // With a blank URL, the title's own address is built and cargar runs again with it.
            // Any failure stops quietly. The click time is set by that second call.
            viewModelScope.launch {
                val url = runCatching { direccionDelTitulo(contentId, tipo, episode) }.getOrNull() ?: return@launch
                cargar(url, title, contentId, contentType, episode, season, episodeNum, inicio)
            }
            return
        }
        // The route's order: the episode id, then the season and episode numbers, then the resume mode.
        pulsadoEnMs = SystemClock.elapsedRealtime()
        tarjetaSalio = false
        tarjetaDescartada = false
        seasonNumber = season
        episodeNumber = episodeNum
        episodeId = if (tipo == "series") episode else 0
        // A new title starts unstarted, with libVLC not tried and the catalogue flag cleared.
        hasStartedPlaying = false
        fallbackAlreadyTried = false
        fromCatalog = false
        _uiState.update {
            it.copy(
                state = PlaybackState.LOADING, errorKind = null, streamUrl = streamUrl, title = title,
                contentId = contentId, contentType = tipo, temporada = season, episodio = episodeNum,
                positionMs = 0L, isContentEnded = false, exitPlayer = false,
            )
        }
        // loadPlaybackResume takes over here: it reads the resume point and the metadata and
        // starts the engine.
        viewModelScope.launch { loadPlaybackResume(contentId, tipo, episodeId, this@PlayerViewModel, inicio.orEmpty(), streamUrl) }
    }

    /** The line server's address of a title, with its container as the catalogue keeps it. */
    private suspend fun direccionDelTitulo(contentId: Int, tipo: String, episodio: Int): String = when (tipo) {
        "live" -> upstreamRepository.getLiveStreamUrl(contentId)
        "series" -> {
            // The episode's container comes from the cached series JSON. Without it "mkv" is used,
            // and films default to "mp4".
            val capitulo = catalogDao.getSeries(contentId)?.let { episodiosDe(it) }?.values?.flatten()
                ?.firstOrNull { it.id?.toIntOrNull() == episodio }
            upstreamRepository.getSeriesStreamUrl(episodio, capitulo?.containerExtension ?: "mkv")
        }
        else -> upstreamRepository.getVodStreamUrl(contentId, catalogDao.getVod(contentId)?.containerExtension ?: "mp4")
    }

    /** The screen is gone: the progress is saved and both engines and the loader are let go. */
    fun liberar() {
        // Progress is saved first, because it reads the positions of engines released below.
        saveWatchProgress()
        stopPositionUpdates()
        autoplayJob?.cancel()
        controlsHideJob?.cancel()
        releaseExoPlayer()
        // releaseFallback also reports an abandoned libVLC start.
        releaseFallback()
        cerrarCargador()
    }

    fun alCambiarCicloDeVida(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> alIrseAlFondo()
            Lifecycle.Event.ON_START -> alVolverAlFrente()
            Lifecycle.Event.ON_DESTROY -> {
                // The view is dropped so the player is no longer attached to it.
                vistaDeVideo?.player = null
                vistaDeVideo = null
            }
            else -> Unit
        }
    }

    /** In the background playback stops where it is, keeping the point to go on from. */
    fun alIrseAlFondo() {
        // The engine and point are noted before pausing, so alVolverAlFrente knows what to resume.
        estabaEnRespaldoAlIrse = vlcEngine != null
        posicionAlIrseAlFondo = vlcEngine?.getPosition() ?: exoPlayer?.currentPosition
        saveWatchProgress()
        pausar()
    }

    fun alVolverAlFrente() {
        val posicion = posicionAlIrseAlFondo ?: return
        posicionAlIrseAlFondo = null
        // Returning to an error or to the resume dialog leaves things as they are.
        if (_uiState.value.state == PlaybackState.ERROR || _uiState.value.showResumeDialog) return
        // If libVLC was playing but has since been released, it restarts from the saved point as a
        // resumption. Otherwise playback simply resumes.
        if (estabaEnRespaldoAlIrse && vlcEngine == null) startFallback(posicion, pendingFallbackForceSoftware, esReanudacion = true) else reproducir()
    }


    fun togglePlayPause() {
        // Under libVLC its own playing state decides, and under ExoPlayer playWhenReady does.
        val reproduce = vlcEngine?.mediaPlayer?.isPlaying ?: (exoPlayer?.playWhenReady == true)
        if (reproduce) pausar() else reproducir()
        showControls()
    }

    fun pausar() {
        // The user-pause flag stops vigilarAtasco and keeps libVLC's buffering callback showing
        // PAUSED.
        pausadoPorElCliente = true
        vlcEngine?.pause() ?: exoPlayer?.pause()
        _uiState.update { it.copy(state = PlaybackState.PAUSED) }
        // Every pause also saves progress.
        saveWatchProgress()
    }

    fun reproducir() {
        pausadoPorElCliente = false
        val vlc = vlcEngine
        if (vlc != null) {
            vlc.play()
            // Under ExoPlayer the state isn't set here, only under libVLC.
            _uiState.update { it.copy(state = PlaybackState.PLAYING) }
        } else {
            exoPlayer?.play()
        }
        startPositionUpdates()
    }


    /** Shows the control bar, hiding it again after [ms] unless something pins it. */
    fun showControls(ms: Long = 5_000L) {
        // Showing the bar counts as leaving the track menu, so stall watching resumes.
        opcionesAbiertas = false
        _uiState.update { it.copy(controlsVisible = true) }
        controlsHideJob?.cancel()
        controlsHideJob = viewModelScope.launch {
            delay(ms)
            // During a fast seek the bar stays after the delay.
            if (!_uiState.value.avanzando) _uiState.update { it.copy(controlsVisible = false) }
        }
    }

    fun hideControls() {
        controlsHideJob?.cancel()
        _uiState.update { it.copy(controlsVisible = false) }
    }


    fun alternarModoImagen() = ponerModoImagen(_uiState.value.modoImagen != ImageMode.LLENAR)

    /** The picture fills the screen or fits it, for this title. */
    fun ponerModoImagen(llenar: Boolean) {
        formatoDelTitulo = llenar
        _uiState.update { it.copy(modoImagen = if (llenar) ImageMode.LLENAR else ImageMode.AJUSTADO) }
    }


    /** Opens the title again where it was, clearing the error screen. */
    fun retryPlayback() {
        val posicion = _uiState.value.positionMs.takeIf { it > 0L }
        // The error flags are cleared, then the reopen is requested from the saved point if there
        // is one.
        _uiState.update { it.copy(state = PlaybackState.LOADING, errorKind = null, noArranca = false, noSePuedeVer = false) }
        volverAPedir("reintento", posicion)
    }

    /** Moves to [ms]; a fast-forward step doesn't count as a ±10 s jump. */
    fun saltarA(ms: Long, rapido: Boolean) {
        val anterior = _uiState.value.positionMs
        // SeekMath limits the target to the duration.
        val destino = SeekMath.clampSeek(ms, _uiState.value.durationMs)
        lastSeekTimestamp = System.currentTimeMillis()
        val vlc = vlcEngine
        if (vlc != null) vlc.seekTo(destino) else exoPlayer?.seekTo(destino)
        // The loader learns the new point before the state is updated.
        cargador?.anotarPunto(destino)
        // The direction compares with the state's position. Fast-forward steps are not logged.
        if (!rapido) anotarSalto(destino >= anterior)
        _uiState.update { it.copy(positionMs = destino) }
    }


    fun alCambiarTamano(size: IntSize) {
        vlcEngine?.setSurfaceSize(size.width, size.height)
    }

    fun crearVistaDeVideo(context: Context): View = FrameLayout(context).apply {
        addView(PlayerView(context).apply {
            useController = false
            player = exoPlayer
            // Kept so that each new ExoPlayer is attached through exoPlayer's setter.
            vistaDeVideo = this
        })
        // libVLC's surface is layered over ExoPlayer's view.
        addView(FallbackSurfaceContent(this@PlayerViewModel).invoke(context))
    }

    fun crearVistaDeSubtitulos(context: Context): View = PlayerOverlayContent(this).invoke(context)

    /** libVLC's surface is ready: a start that waited for it goes on now. */
    fun attachFallbackSurface(surface: SurfaceView) {
        fallbackSurface = surface
        // A start that was waiting for the surface runs now with its saved settings.
        val pendiente = pendingFallbackStartMs ?: return
        pendingFallbackStartMs = null
        startFallback(pendiente, pendingFallbackForceSoftware)
    }

    fun attachFallbackSubtitulos(surface: SurfaceView) {
        fallbackSubtitulos = surface
    }

    fun detachFallbackSurface() {
        fallbackSurface = null
        fallbackSubtitulos = null
    }

    fun alMedirLaSuperficieDelRespaldo(width: Int, height: Int) {
        tamanoDeLaSuperficieDelRespaldo = width to height
        vlcEngine?.setSurfaceSize(width, height)
    }

    /** Audio track [fila] of the menu, for this title. */
    fun elegirAudio(fila: Int) {
        marcarElegida(audio = fila)
        val vlc = vlcEngine
        if (vlc != null) {
            // Under libVLC the row is the position in libVLC's audio list. A missing row is
            // ignored.
            vlc.getAudioTracks().getOrNull(fila)?.let { vlc.setAudioTrack(it.first) }
            return
        }
        // Under ExoPlayer the row matches pistasDe's order, the one publicarPistas shows.
        val (grupo, indice) = pistasDe(C.TRACK_TYPE_AUDIO).getOrNull(fila) ?: return
        exoPlayer?.let { it.trackSelectionParameters = it.trackSelectionParameters.buildUpon()
            .setOverrideForType(TrackSelectionOverride(grupo.mediaTrackGroup, indice)).build() }
    }

    /** Subtitle track [fila] of the menu for this title, or none with null. */
    fun elegirSubtitulos(fila: Int?) {
        marcarElegida(subtitulos = fila ?: -1)
        val vlc = vlcEngine
        if (vlc != null) {
            // Under libVLC the title's subtitle choice is not recorded, and null or a missing row
            // turns subtitles off.
            vlc.setSubtitleTrack(fila?.let { subtitulosCompletosVlc().getOrNull(it)?.first } ?: -1)
            return
        }
        val player = exoPlayer ?: return
        val pista = fila?.let { subtitulosCompletos().getOrNull(it) }
        // Recorded as the title's choice, so later track changes keep it.
        subtitulosDelTitulo = if (pista == null) TitleSubtitlesOff else TrackItem(comoPista(pista))
        player.trackSelectionParameters = if (pista == null) {
            player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
        } else {
            player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setOverrideForType(TrackSelectionOverride(pista.first.mediaTrackGroup, pista.second)).build()
        }
    }

    /** The next episode, from the control bar or the end card. */
    fun siguienteEpisodio() = playNextEpisode("boton")

    fun playNextEpisode(origen: String) {
        autoplayJob?.cancel()
        // Without a next episode nothing happens.
        val siguiente = _uiState.value.nextEpisode ?: return
        val (temporada, numero) = _uiState.value.temporadaYEpisodioSiguiente
        runCatching { Telemetry.logAction("player:siguiente:$origen") }
        saveWatchProgress()
        // If the address can't be built, the current episode keeps playing.
        val url = runCatching {
            upstreamRepository.getSeriesStreamUrl(siguiente.id, siguiente.containerExtension ?: "mkv")
        }.getOrNull() ?: return
        // The current episode is released before the next opens, keeping the content id. An empty
        // resume mode is passed.
        liberar()
        _uiState.update { it.copy(showAutoplayOverlay = false, nextEpisode = null) }
        cargar(url, siguiente.name, _uiState.value.contentId, "series", siguiente.id, temporada, numero, "")
    }

    fun cancelAutoplay() {
        autoplayJob?.cancel()
        // Stops mirarCreditos from showing the card again for this episode.
        tarjetaDescartada = true
        _uiState.update { it.copy(showAutoplayOverlay = false) }
    }

    /** The resume prompt: go on from the saved point; a title already finished starts again from 0, as the "continuar" mode does. */
    fun reanudar() = responderAlDialogo(if (_uiState.value.resumeCompleted) 0L else _uiState.value.resumePositionMs)

    /** The resume prompt: start from the beginning. */
    fun empezarDeNuevo() = responderAlDialogo(0L)

    /** The resume prompt closed with Back: playback goes on from the saved point. */
    fun onResumeDismiss() = reanudar()


    private fun responderAlDialogo(posicion: Long) {
        // The wait ends before the dialog closes, so the client wait covers the whole dialog.
        cerrarEsperaDelCliente()
        _uiState.update { it.copy(showResumeDialog = false, positionMs = posicion) }
        seguirTrasElDialogo(posicion)
    }

    /** The key of the title on screen for a report of its error. */
    fun incidenciaDelError(): String {
        val estado = _uiState.value
        return PantallaDeError.contenidoDelReproductor(estado.contentType, estado.contentId, seasonNumber, episodeNumber).second
    }

    /** Sends the automatic report of a title's repeated cuts ([veces] of them) to the panel. */
    suspend fun enviarIncidenciaDeCorte(tipo: TipoDeAviso, clave: String, estado: PlayerUiState, veces: Int, idContenido: String?) {
        // (moved from MultiTaskSuspendLambda, kind 2)
        val rawName = estado.title
        // A blank title is sent as "Título".
        val name = if (rawName.isBlank()) "Título" else rawName

        avisos.notificarCortes(
            tipo,
            clave,
            name,
            veces,
            idContenido.orEmpty(),
        )
    }

    /** The same report for the cuts that the loader [c] covered, counted by its reconnections. */
    suspend fun abrirIncidenciaDelCargador(tipo: TipoDeAviso, clave: String, estado: PlayerUiState, c: Cargador, idContenido: String?) =
        enviarIncidenciaDeCorte(tipo, clave, estado, c.reconexiones, idContenido)

    /** Asks the catalogue whether the title (and [episodio]) is still in it; see catalogCheck. */
    suspend fun consultarCatalogo(esSerie: Boolean, estado: PlayerUiState, episodio: Int?, motivo: String) =
        coroutineScope { catalogCheck(this@PlayerViewModel, esSerie, estado, episodio, motivo) }

    /**
     * The error watch: while the title stays in error, it checks after each wait of the reopen
     * policy (the screen shows when the next check comes) whether the title can be watched again,
     * and then opens it again where it was. [aviso] names the error screen for the logs.
     */
    suspend fun mostrarErrorSiSigue(aviso: ErrorNotice, kind: ErrorKind) {
        runCatching { registrarEvento("player:error_en_pantalla:${aviso.pantalla}".take(64)) }
        // Each round takes its delay from the backoff policy and shows the next check time. It
        // stops as soon as the state leaves ERROR.
        while (_uiState.value.state == PlaybackState.ERROR) {
            val espera = motor.nextDelay()
            _uiState.update { it.copy(proximaComprobacionMs = System.currentTimeMillis() + espera) }
            delay(espera)
            if (_uiState.value.state != PlaybackState.ERROR) return
            // A title that can be watched again is reopened through retryPlayback, which clears
            // the error flags.
            if (sePuedeVerOtraVez(kind)) {
                // Told as the title coming back by itself (MultiTaskSuspendLambda's error watch).
                Log.w("ETV_PLAYER", "Se puede ver otra vez (${kind.name}): el título sigue solo")
                runCatching { registrarEvento("vod:vuelve_solo:${kind.name}") }
                _uiState.update { it.copy(proximaComprobacionMs = null) }
                retryPlayback()
                return
            }
        }
    }

    /** Opens the stream again where it was ([volverAPedir]'s delayed step), with libVLC when it was playing. */
    private fun reabrir(motivo: String, conVlc: Boolean) {
        val url = _uiState.value.streamUrl
        if (url.isBlank()) return
        Log.w("ETV_PLAYER", "Se reabre ($motivo, ${if (conVlc) "vlc" else "exo"})")
        // A libVLC reopen releases the old engine first and starts a new one as a resumption,
        // without reporting a switch.
        if (conVlc) {
            releaseFallback()
            startFallback(_uiState.value.positionMs, esReanudacion = true, motivo = motivo)
        } else {
            initExoPlayer(url)
        }
    }

    // ---- moved from app.livetv's merged listeners (ViewModelTransferListener kind 1, PlaybackWatchdogEffect mode 2) ----

    /** The VOD's transfers: the time to the first byte from the network. */
    private inner class PrimerByte : TransferListener {
        override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
            // Only the first network transfer counts. The lock keeps two loading threads from both
            // recording it.
            if (isNetwork) synchronized(subfasesEmitidas) {
                if (primerByteEnMs <= 0) {
                    primerByteEnMs = SystemClock.elapsedRealtime()
                    anotarSubfaseVod("stream_abrir", urlEntregadaEnMs, primerByteEnMs)
                }
            }
        }

        override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {}

        override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

        override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
    }

    /** libVLC started short of the pending start position [delayMs]: it jumps there once it plays. */
    private suspend fun corregirInicioDeVlc(delayMs: Long, v: VlcPlayer) {
        // Gives libVLC 1.5 s to settle before reading its position.
        delay(1500)
        // The identity check skips an engine that was replaced in the meantime.
        if (vlcEngine === v) {
            val pos = v.getPosition()
            // Example: 600 000 ms pending and libVLC at 2 000 ms is more than 5 s short, so the
            // loader is told and libVLC seeks.
            if (pos < delayMs - 5000) {
                Log.w(
                    "ETV_PLAYER",
                    "libVLC entró por ${v.getPosition()}ms y tocaba ${delayMs}ms → salto",
                )
                cargador?.anotarPunto(delayMs)
                v.seekTo(delayMs)
            }
        }
    }

    // ---- start deadline and buffer watch (moved from MultiStateCoroutine, kinds 6 and 7) ----

    /**
     * Waits 60 seconds after start. It then treats playback as not started only if nothing has
     * played yet, the state is not already ERROR, playback is not stopped and the stream type is
     * not live.
     */
    private suspend fun caseNoArranca() {
        delay(60_000L)
        val value = _uiState.value
        if (!hasStartedPlaying && value.state != PlaybackState.ERROR && value.state != PlaybackState.IDLE && value.contentType != "live") {
            Log.w("ETV_PLAYER", "Sin imagen a los 60s del arranque → pantalla de tres botones")
            // Telemetry failures are swallowed so they cannot stop the recovery path below.
            runCatching {
                Telemetry.logAction("player:no_arranca")
            }


            // The counter is incremented before the comparison. Counts 1 to 4 show the recovery
            // screen; reaching 5 gives up through rendirseSinArrancar and returns without updating
            // the UI state.
            val esDefinitivo = ++arranques.count >= 5
            if (esDefinitivo) {
                rendirseSinArrancar("plazo", arranques.count)
                return
            }
            _uiState.update { current: PlayerUiState ->
                current.copy(
                    state = PlaybackState.ERROR,
                    errorKind = ErrorKind.NOT_READY,
                    noArranca = true
                )

            }
            // Each stuck start also asks whether the title is still in the catalogue, once per
            // key.
            mirarSiSigueEnElCatalogo("no_arranca")
        }
    }

    /**
     * Waits bufferStuckMs once, then logs only if the player is still buffering with playWhenReady
     * set. It checks a single time and never changes the player.
     */
    private suspend fun caseBufferWatchdog(player: Player) {
        delay(bufferStuckMs)

        if (player.playbackState == Player.STATE_BUFFERING && player.playWhenReady) {
            Log.w("Watchdog", "VOD buffering > ${bufferStuckMs}ms (atasco del vídeo, no de la VPN)")
        }
    }


}

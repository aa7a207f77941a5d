package com.dorvivik.feature.player

import android.content.Context
import android.util.Log
import android.view.SurfaceView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import com.dorvivik.app.DisponibilidadCheck
import com.dorvivik.core.model.UpstreamEpisode
import com.dorvivik.core.network.cache.RetiradoDelCatalogo
import com.dorvivik.core.network.cargador.Cargador
import com.dorvivik.core.network.json.SigueEnElCatalogo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import playback.DeviceMemory
import app.vpn.ErrorKind
import playback.PlaybackActivityStore
import playback.StartCounter
import player.AutoplayCountdownTask
import app.player.BufferProfile
import player.PlaybackState
import player.PlayerUiState
import app.player.VlcPlayer
import resume.VlcResumeSeek
import app.telemetry.PendingFlag
import app.telemetry.Telemetry
import watchdog.WatchdogTask

@HiltViewModel
class PlayerViewModel @Inject constructor(
    private val context:                Context,
    private val playbackActivityStore:  PlaybackActivityStore,
    private val retirado:               RetiradoDelCatalogo,
) : ViewModel() {

    companion object {
        private const val TAG = "ETV_PLAYER"
    }

    private val _uiState = MutableStateFlow(PlayerUiState())

    private val _reproductor = MutableStateFlow<ExoPlayer?>(null)

    var exoPlayer: ExoPlayer? = null
        /**
         * Mirrors every assignment into _reproductor, so observers of that flow see each player
         * swap, including the release to null.
         */
        private set(value) {
            field = value
            _reproductor.value = value
        }

    private var autoplayJob: Job? = null
    private var bufferingWatchdogJob: Job? = null

    var cargador: Cargador? = null

    var seasonNumber:         Int    = 0
    var episodeId:            Int    = 0   // Episode ID
    var lastSeekTimestamp:    Long   = 0L

    // Fallback: track resume position and guard against double attempts
    private var hasStartedPlaying  = false
    var fallbackAlreadyTried = false
    private var pendingFallbackStartMs: Long? = null
    private var pendingFallbackForceSoftware = false

    /**
     * Motivo del fallo de ExoPlayer antes de pasar a libVLC. Si libVLC también
     * falla, decide el mensaje definitivo: "dispositivo no compatible" o el genérico.
     */
    private var falloDeExoAntesDeVlc: ErrorKind? = null

    /**
     * Motor libVLC activo (null si no hay). Mientras existe, ExoPlayer ya fue
     * liberado y la reproducción va hacia este motor.
     */
    var vlcEngine: VlcPlayer? = null

    /** Superficies donde libVLC pinta el video y los subtítulos. */
    @Volatile
    var fallbackSurface: SurfaceView? = null
    @Volatile
    private var fallbackSubtitulos: SurfaceView? = null

    /** Ancho y alto de la superficie del respaldo, si ya se conocen. */
    private var tamanoDeLaSuperficieDelRespaldo: Pair<Int, Int>? = null

    /** Decodificación forzada por software para el respaldo que espera al diálogo de reanudar. */
    private var vlcTrasElDialogo: Boolean? = null

    private var pistasVlcAplicadas: Boolean = false
    private var inicioVlcPendienteMs: Long = 0L

    @Volatile
    lateinit var cachedBufferProfile: BufferProfile

    val esperaDelRespaldo = PendingFlag()
    val arranques = StartCounter()

    @Volatile
    var pausadoPorElCliente: Boolean = false

    /**
     * Only a verdict of EXISTE counts as available. Outside the catalog, DEVICE_UNSUPPORTED and
     * CONTENT_DAMAGED never get a retry.
     */
    suspend fun sePuedeVerOtraVez(kind: ErrorKind): Boolean {
        val estado = _uiState.value
        if (!estado.fromCatalog) {
            val comprobacion: suspend () -> Boolean = DisponibilidadCheck(this, estado, null, 4)
            // Sin catálogo: solo se reintenta si el error no es del dispositivo ni del contenido
            return if (kind != ErrorKind.DEVICE_UNSUPPORTED && kind != ErrorKind.CONTENT_DAMAGED) {
                comprobacion()
            } else {
                false
            }
        }
        val esSerie = estado.contentType == "series"
        // The episode id is sent only for series and only when positive; otherwise null.
        val episodio = if (esSerie) episodeId.takeIf { it > 0 } else null
        val veredicto = retirado.preguntar(esSerie, estado.contentId, episodio)
        return veredicto == SigueEnElCatalogo.Veredicto.EXISTE
    }

    /**
     * The order matters. A libVLC start parked behind the resume dialog wins first, then an active
     * libVLC engine, then ExoPlayer. With none of them, nothing happens.
     */
    private fun seguirTrasElDialogo(pos: Long) {
        val forzarSoftware = vlcTrasElDialogo
        if (forzarSoftware != null) {
            vlcTrasElDialogo = null
            _uiState.update { it.copy(positionMs = pos) }
            if (fallbackSurface != null) {
                startFallback(pos, forzarSoftware)
                return
            }
            // The surface is not ready yet, so the position and decoding mode are kept for a later
            // start.
            pendingFallbackStartMs = pos
            pendingFallbackForceSoftware = forzarSoftware
            return
        }
        val vlc = vlcEngine
        if (vlc != null) {
            vlc.seekTo(pos)
            vlc.play()
            pausadoPorElCliente = false
            _uiState.update { it.copy(playbackState = PlaybackState.PLAYING, positionMs = pos) }
            startPositionUpdates()
            return
        }
        val player = exoPlayer ?: return
        // Stamped before seekTo, so the seek time is already set when the player reacts.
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
        // Seasons are keyed by their number as text. If the current episode is not in its season
        // list, the result is null.
        val lista = todos[seasonNumber.toString()] ?: return null
        val indice = lista.indexOfFirst { it.id?.toIntOrNull() == episodeId }
        if (indice < 0) return null
        if (indice < lista.size - 1) {
            val episodio = lista[indice + 1]
            // Without episodeNum, the 1-based position is used: the next after index 3 is number
            // 5.
            return Triple(episodio, seasonNumber, episodio.episodeNum ?: (indice + 2))
        }
        // Sorted as numbers, so "10" follows "9". Keys that are not numbers are dropped.
        val temporadas = todos.keys.mapNotNull { it.toIntOrNull() }.sorted()
        val posicion = temporadas.indexOf(seasonNumber)
        if (posicion >= 0 && posicion < temporadas.size - 1) {
            val siguiente = temporadas[posicion + 1]
            // Only the next season is tried. If it is empty, the result is null and later seasons
            // are not searched.
            val episodio = todos[siguiente.toString()]?.firstOrNull()
            if (episodio != null) {
                return Triple(episodio, siguiente, episodio.episodeNum ?: 1)
            }
        }
        return null
    }

    private fun startAutoplayCountdown() {
        // Cancelled first, so only one countdown runs at a time.
        autoplayJob?.cancel()
        autoplayJob = viewModelScope.launch(block = AutoplayCountdownTask(this, null))
    }

    fun startBufferingWatchdog(player: ExoPlayer) {
        bufferingWatchdogJob?.cancel()
        bufferingWatchdogJob = viewModelScope.launch(block = WatchdogTask(this, player, null, 7))
    }

    private fun startFallback(
        positionMs: Long,
        forceSoftwareDecoding: Boolean = false,
        esReanudacion: Boolean = false,
        motivo: String? = null,
    ) {
        val url = _uiState.value.streamUrl
        val surface = fallbackSurface
        // With a blank URL or no surface, nothing changes except a log line.
        if (!url.isBlank() && surface != null) {
            armarPlazoDeArranque()
            // Marked as tried even when the start waits on the dialog.
            fallbackAlreadyTried = true
            // ExoPlayer is released now, but libVLC waits; seguirTrasElDialogo starts it with the
            // stored decoding mode.
            if (_uiState.value.showResumeDialog) {
                // El respaldo arranca cuando el usuario responda al diálogo de reanudar
                vlcTrasElDialogo = forceSoftwareDecoding
                releaseExoPlayer()
                _uiState.update { it.copy(usingFallback = true) }
                Log.w(TAG, "respaldo en espera: primero el di\u00e1logo de reanudar")
                return
            }
            // Resumptions send no telemetry. runCatching keeps a telemetry failure from aborting
            // the fallback.
            if (!esReanudacion) {
                runCatching {
                    Telemetry.respaldoIniciado(
                        motivo ?: if (forceSoftwareDecoding) "codec_sin_hardware_fiable" else "exoplayer_no_puede"
                    )
                }
            }
            releaseExoPlayer()
            cancelBufferingWatchdog()
            cancelarVigilanteDeArranque()
            _uiState.update {
                it.copy(playbackState = PlaybackState.BUFFERING, errorKind = null, usingFallback = true)
            }
            esperaDelRespaldo.pending = true
            pistasVlcAplicadas = false
            inicioVlcPendienteMs = positionMs
            val engine = VlcPlayer(
                context,
                {
                    esperaDelRespaldo.clear()
                    cancelarVigilanteDeVlc()
                    playbackActivityStore.setActive(true)
                    // The start is recorded only on the move into PLAYING, not on every playing
                    // callback after buffering.
                    if (_uiState.value.playbackState != PlaybackState.PLAYING) {
                        anotarInicioReproduccionVlc()
                    }
                    hasStartedPlaying = true
                    arranques.count = 0
                    _uiState.update { it.copy(playbackState = PlaybackState.PLAYING, playingOnVlc = true) }
                    anotarRecuperacion()
                    startPositionUpdates()
                    // Tracks are applied once per engine start.
                    if (!pistasVlcAplicadas) {
                        pistasVlcAplicadas = true
                        aplicarPistasVlc()
                    }
                    val inicioPendiente = inicioVlcPendienteMs
                    // The pending start position is used once. Seeks of 5000 ms or less are
                    // skipped.
                    inicioVlcPendienteMs = 0L
                    val vlc = vlcEngine
                    // Posición de arranque pendiente: se aplica una vez que libVLC ya reproduce
                    if (vlc != null && inicioPendiente > 5000L) {
                        viewModelScope.launch(block = VlcResumeSeek(this, vlc, inicioPendiente, null))
                    }
                },
                {
                    // Keeps PAUSED while the client paused, so buffering does not overwrite it.
                    val estado = if (pausadoPorElCliente) PlaybackState.PAUSED else PlaybackState.BUFFERING
                    _uiState.update { it.copy(playbackState = estado) }
                },
                {
                    esperaDelRespaldo.clear()
                    cancelarVigilanteDeVlc()
                    _uiState.update { it.copy(playbackState = PlaybackState.PAUSED, ended = true) }
                    alTerminar()
                },
                fallo@{
                    esperaDelRespaldo.clear()
                    cancelarVigilanteDeVlc()
                    // A failure before any playback becomes final when there is no cargador or its
                    // total is known. Every other case asks for the stream again.
                    if (!hasStartedPlaying) {
                        val cargadorActual = cargador
                        if (cargadorActual == null || cargadorActual.total != null) {
                            Log.w(TAG, "libVLC tampoco puede \u2192 mensaje definitivo")
                            anotarFalloReproduccion(
                                "libvlc",
                                "libvlc_tampoco_puede",
                                posicionMs = vlcEngine?.currentPosition() ?: 0L,
                            )
                            // DEVICE_UNSUPPORTED is shown only if ExoPlayer failed for that same
                            // reason; otherwise NOT_READY.
                            val tipo = if (falloDeExoAntesDeVlc != ErrorKind.DEVICE_UNSUPPORTED) {
                                ErrorKind.NOT_READY
                            } else {
                                ErrorKind.DEVICE_UNSUPPORTED
                            }
                            _uiState.update { it.copy(playbackState = PlaybackState.ERROR, errorKind = tipo) }
                            return@fallo
                        }
                    }
                    val posicion = vlcEngine?.currentPosition() ?: 0L
                    // A position of 0 or less is passed as null.
                    volverAPedir("respaldo_error", if (posicion <= 0L) null else posicion)
                },
                { ancho, alto, sarNum, sarDen ->
                    _uiState.update {
                        it.copy(
                            videoWidth = ancho,
                            videoHeight = alto,
                            sarNum = if (sarNum > 0) sarNum else 1,
                            sarDen = if (sarDen > 0) sarDen else 1,
                        )
                    }
                },
            )
            // The surface size is set before start when it is already known.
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
            val memoria = DeviceMemory.totalBytes
            engine.start(
                urlRespaldo,
                surface,
                subtitulos,
                positionMs,
                maxOf(cacheMinimaMs, if (memoria in 1L..1_610_612_736L) 15000 else 25000),
                forceSoftwareDecoding,
            )
            arrancarVigilanteDeVlc()
            // Callbacks that read vlcEngine see null until this assignment.
            vlcEngine = engine
            return
        }
        Log.w(TAG, "startFallback sin URL o sin superficie \u2014 se aborta")
    }
}

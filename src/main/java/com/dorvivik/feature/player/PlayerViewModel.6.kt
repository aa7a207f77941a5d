package com.dorvivik.feature.player

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import app.player.AudioTrackLabels
import app.player.BandwidthReadout
import app.player.PlaybackState
import app.player.PlayerUiState
import app.player.ScreenTrack
import app.player.VlcPlayer
import app.settings2.SubtitleTrack
import app.settings2.TrackSelector
import app.telemetry.Telemetry
import app.vpn.ErrorKind
import app.vpn.RestartCounter
import app.vpn.StallDetector
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PlayerViewModel @Inject constructor(
) : ViewModel() {

    private var droppedFramesAtLastStall = 0

    @Volatile
    var droppedFramesTotal = 0

    var exoPlayer: ExoPlayer? = null
        private set

    var hasStartedPlaying = false

    var playbackStartedAtMs = 0L

    var plazoDeArranque: Job? = null

    var reaperturaDesdeMs: Long? = null

    var reaperturaJob: Job? = null

    private var stallsSoFar = 0

    /** Motor VLC; mientras no es null, las pistas se leen de él y no de ExoPlayer. */
    var vlcEngine: VlcPlayer? = null

    val _uiState = MutableStateFlow(PlayerUiState())

    private val stallDetector = StallDetector()

    private val soltarScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate,
    )

    val arranques = RestartCounter()

    private val bandwidthReadout = BandwidthReadout()

    /** Publica en el estado las pistas de audio y subtítulos del motor activo. */
    fun publicarPistas() {
        // VLC takes priority: while an engine is set, the ExoPlayer track groups are ignored even
        // if a player still exists.
        if (vlcEngine != null) {
            publicarPistasVlc()
            return
        }
        if (exoPlayer == null) return
        val audios = pistasDe(C.TRACK_TYPE_AUDIO)
        // índices de las pistas que se rotulan como "Original"
        val originales = AudioTrackLabels.originalIndices(
            audios.map { TrackSelector.isSpanishTrack(comoPista(it)) }
        )
        val pistasAudio = audios.mapIndexed { idx, (group, i) ->
            val f = group.getTrackFormat(i)
            val nombre = AudioTrackLabels.displayLanguageName(idx, f.language, f.label)
            // "Original" takes precedence over the format label, so a flagged track never shows
            // its label as the subtitle.
            val sub = if (idx in originales) {
                "Original"
            } else {
                // The label is used only when it is non-blank and differs from the shown name,
                // ignoring case.
                f.label?.trim()?.takeIf { !it.isBlank() && !it.equals(nombre, ignoreCase = true) }
            }
            ScreenTrack(name = nombre, sub = sub, selected = group.isTrackSelected(i))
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
        val audiosConCanales = AudioTrackLabels.withExtras(pistasAudio, canales)
        val subtitulos = subtitulosCompletos().mapIndexed { idx, (group, i) ->
            val f = group.getTrackFormat(i)
            val nombre = AudioTrackLabels.displayLanguageName(idx, f.language, f.label)
            val sub = f.label?.trim()?.takeIf { !it.isBlank() && !it.equals(nombre, ignoreCase = true) }
            ScreenTrack(name = nombre, sub = sub, selected = group.isTrackSelected(i))
        }
        _uiState.update {
            it.copy(
                availableAudioTracks = audiosConCanales,
                availableSubtitleTracks = AudioTrackLabels.withExtras(subtitulos, emptyList()),
                subtitlesOff = subtitulos.none { s -> s.selected },
            )
        }
    }

    /** La lista de pistas de VLC (su identificador y su etiqueta). */
    private fun publicarPistasVlc() {
        val vlc = vlcEngine ?: return
        val audios = vlc.audioTracks()
        // Falls back to -1 when there is no media player or reading the track throws.
        val audioActivo = runCatching { vlc.mediaPlayer?.audioTrack ?: -1 }.getOrDefault(-1)
        val originales = AudioTrackLabels.originalIndices(
            audios.map { (_, etiqueta) -> TrackSelector.isSpanishTrack(SubtitleTrack(etiqueta)) }
        )
        val subs = subtitulosCompletosVlc()
        val subActivo = runCatching { vlc.mediaPlayer?.spuTrack ?: -1 }.getOrDefault(-1)
        _uiState.update { state ->
            val pistasAudio = audios.mapIndexed { idx, (id, etiqueta) ->
                ScreenTrack(
                    name = AudioTrackLabels.displayLanguageName(idx, null, etiqueta),
                    sub = if (idx in originales) "Original" else null,
                    selected = id == audioActivo,
                )
            }
            val pistasSub = subs.mapIndexed { idx, (id, etiqueta) ->
                ScreenTrack(
                    name = AudioTrackLabels.displayLanguageName(idx, null, etiqueta),
                    sub = null,
                    selected = id == subActivo,
                )
            }
            state.copy(
                availableAudioTracks = AudioTrackLabels.withExtras(pistasAudio, emptyList()),
                availableSubtitleTracks = AudioTrackLabels.withExtras(pistasSub, emptyList()),
                subtitlesOff = subs.none { (id, _) -> id == subActivo },
            )
        }
    }

    private fun releaseExoPlayer() {
        cancelBufferingWatchdog()
        cancelarVigilanteDeArranque()
        val player = exoPlayer
        if (player != null) {
            // A failing stop is swallowed so that release still runs.
            runCatching { player.stop() }
            player.release()
        }
        exoPlayer = null
    }

    /** Suelta el motor VLC sin esperar: el cierre va en una corrutina aparte. */
    fun releaseFallback() {
        anotarAbandonoDeVlcSiProcede()
        cancelarVigilanteDeVlc()
        // The field is cleared before the asynchronous release, so later callers already see no
        // engine.
        val engine = vlcEngine
        vlcEngine = null
        if (engine == null) return
        // The release runs on its own scope rather than viewModelScope, so clearing the ViewModel
        // does not cancel it. The SupervisorJob keeps one failed release from cancelling the
        // others.
        soltarScope.launch { engine.release() }
    }

    private fun rememberFallbackNeeded(forceSoftwareDecoding: Boolean = false) {
        val state = _uiState.value
        // Only positive ids that are not live content are remembered.
        if (state.contentId > 0 && state.contentType != "live") {
            viewModelScope.launch(Dispatchers.IO) {
                fallbackRepository.remember(state, forceSoftwareDecoding)
            }
        }
    }

    fun rendirsePorFlujoMuerto() {
        val posicion = runCatching { exoPlayer?.currentPosition ?: 0L }.getOrDefault(0L)
        onExoPlayerFailed(ErrorKind.STREAM_CUT, posicion)
    }

    fun rendirseSinArrancar(motivo: String, intentos: Int) {
        Log.w(
            "ETV_PLAYER",
            "Nunca ha dado imagen en $intentos intentos ($motivo) → no se puede ver ahora; se deja de pedir",
        )
        // The event name is cut to 64 characters.
        runCatching { Telemetry.event("player:no_se_puede_ver:$motivo:$intentos".take(64)) }
        // Pending start and reopen jobs are cancelled so that nothing retries after giving up.
        plazoDeArranque?.cancel()
        reaperturaJob?.cancel()
        reaperturaDesdeMs = null
        cancelBufferingWatchdog()
        cancelarVigilanteDeArranque()
        _uiState.update {
            it.copy(
                playbackState = PlaybackState.ERROR,
                errorKind = ErrorKind.NOT_READY,
                errorMessage = null,
                isBuffering = false,
                isRetrying = false,
                gaveUp = true,
            )
        }
    }

    private fun resetStallDetection() {
        val detector = stallDetector
        detector.stallTimestamps.clear()
        detector.stalling = false
        droppedFramesTotal = 0
        droppedFramesAtLastStall = 0
        hasStartedPlaying = false
        arranques.count = 0
        _uiState.update { it.copy(stallDetected = false) }
        playbackStartedAtMs = 0L
        stallsSoFar = 0
    }

    /** Guarda la estimación de ancho de banda y publica la media de las últimas tres muestras. */
    fun sampleBandwidth() {
        val readout = bandwidthReadout
        val bitrateEstimate = getBandwidthMeter().bitrateEstimate
        val muestras = readout.samples
        // Non-positive estimates are not stored, but the text is still recomputed.
        if (bitrateEstimate > 0L) {
            muestras.addLast(bitrateEstimate)
            while (muestras.size > 3) {
                muestras.removeFirst()
            }
        }
        val recientes = bandwidthReadout.samples
        var texto = ""
        // The text stays empty until three samples exist. For example, 2,000,000, 3,000,000 and
        // 4,000,000 average to "3,0 Mbps" with the Spanish decimal comma, while an average of
        // 800,000 gives "800 Kbps" through integer division.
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
        // State is only updated when the text changes, which avoids redundant emissions.
        if (texto != _uiState.value.bandwidthText) {
            _uiState.update { it.copy(bandwidthText = texto) }
        }
    }

    private fun saveWatchProgress() {
        val state = _uiState.value
        val engine = vlcEngine
        if (state.contentId > 0 && state.contentType != "live" && (engine != null || exoPlayer != null)) {
            // When there is no engine, the condition guarantees exoPlayer is non-null.
            val position = if (engine != null) engine.currentPosition() else exoPlayer!!.currentPosition
            val duration = if (engine != null) {
                engine.duration()
            } else {
                // Negative durations, such as C.TIME_UNSET for an unknown length, are stored as 0.
                exoPlayer!!.duration.coerceAtLeast(0L)
            }
            // A position of 0 is never saved.
            if (position > 0L) {
                viewModelScope.launch(Dispatchers.IO) {
                    progressRepository.save(state, position, duration)
                }
            }
        }
    }
}

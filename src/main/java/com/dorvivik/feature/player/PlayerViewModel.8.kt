package com.dorvivik.feature.player

import aleatorio.jitterMs
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.dorvivik.core.network.cargador.Cargador
import com.dorvivik.core.network.cargador.Cargadores
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import dagger.hilt.android.lifecycle.HiltViewModel
import diagnostico.ultimoFalloDeRed
import errores.ErrorNotice
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.settings2.SubtitleTrack
import app.vpn.BackoffPolicy
import playback.CodecIssue
import app.vpn.CodecLists
import playback.ContadorDeArranques
import app.vpn.ErrorKind
import playback.EstadoDeConexion
import red.EstadoDeRed
import red.TipoDeFalloDeRed
import red.esperaMinimaMs
import reproductor.AudioStallState
import reproductor.MedidorDeAudio
import reproductor.PlaybackState
import reproductor.PlayerUiState
import reproductor.SeekPhase
import reproductor.StallAction
import app.player.VlcPlayer
import reproductor.esSubtituloParcial
import telemetria.registrarEvento

@HiltViewModel
class PlayerViewModel @Inject constructor(
    private val cargadores: Cargadores
) : ViewModel() {

    private var controlsHideJob: Job? = null
    var exoPlayer: ExoPlayer? = null
    var fallbackAlreadyTried = false
    @Volatile
    var formatoDeAudio: Format? = null
    var hasStartedPlaying = false
    private var inicioVlcPendienteMs = 0L
    private var msConAudio = 0L
    private var paradoDesdeMs = 0L
    @Volatile
    var pausadoPorElCliente = false
    var pendingFallbackForceSoftware = false
    var plazoDeArranque: Job? = null
    var porFormatoAlRespaldo = false
    private var positionUpdateJob: Job? = null
    var reaperturaDesdeMs: Long? = null
    var reaperturaJob: Job? = null
    private var reproduciaAntesDelAvance = false
    var vigilanciaDelError: Job? = null
    var vlcEngine: VlcPlayer? = null
    val _uiState = MutableStateFlow(PlayerUiState())
    private val motor = BackoffPolicy()
    val arranques = ContadorDeArranques()
    private var medidorDeAudio = MedidorDeAudio()
    @Volatile
    var audioDecodificado = false
    private var posicionVista = 0L

    private fun startPositionUpdates() {
        // Cancelling first keeps a single polling loop.
        positionUpdateJob?.cancel()
        positionUpdateJob = viewModelScope.launch {
            // Cada segundo: vigila atascos, el audio y las estadísticas
            while (isActive) {
                // Under VLC there is no ExoPlayer position, so the last published position is
                // used.
                val pos = exoPlayer?.currentPosition ?: _uiState.value.positionMs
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
            !esSubtituloParcial(pista.language, pista.forced)
        }

    private fun subtitulosCompletosVlc(): List<Pair<Int, String>> =
        (vlcEngine?.subtitulos() ?: emptyList()).filter { !esSubtituloParcial(it.second, false) }

    fun switchToFallbackIfCodecHasNoUsableDecoder(tracks: Tracks, player: ExoPlayer) {
        // At most one automatic fallback, and none once fallback is blocked.
        if (fallbackAlreadyTried || _uiState.value.respaldoBloqueado) return
        // Only the first video track format is inspected.
        val format = tracks.groups.asSequence()
            .filter { it.type == C.TRACK_TYPE_VIDEO }
            .flatMap { group -> (0 until group.length).asSequence().map(group::getTrackFormat) }
            .firstOrNull() ?: return
        val delMime = CodecLists.partes(format.sampleMimeType)
        val todos = CodecLists.partes(format.codecs) + delMime
        val issue = when {
            // A missing decoder is checked before slow seeking, so it wins when both match.
            todos.any { it in CodecLists.sinDecoder } -> CodecIssue.NO_USABLE_HARDWARE_DECODER
            todos.any { it in CodecLists.saltoLento } -> CodecIssue.SLOW_SEEK
            else -> null
        } ?: return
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
        // No video format publishes an empty resolution.
        val resolucion = if (videoFormat != null) "${videoFormat.width}x${videoFormat.height}" else ""
        _uiState.update { it.copy(statsResolution = resolucion) }
    }

    private fun urlParaElRespaldo(url: String): String {
        // Without a loader the stream URL is used unchanged.
        val cargador: Cargador = cargadorPara(url) ?: return url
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
        val vigilando = hasStartedPlaying && !pausadoPorElCliente && estado.reproduciendo &&
                !estado.opcionesAbiertas && !estado.isSeeking && estado.state != PlaybackState.ERROR &&
                reaperturaJob?.isActive != true &&
                (vlc != null || player?.playWhenReady == true)
        if (pos != posicionVista && vigilando) {
            motor.registrarAvance(ahora)
        } else {
            // Any tick without progress, or outside the watched state, clears the progress start
            // in the backoff policy.
            motor.avanceDesde = null
        }
        if (vigilando && pos == posicionVista) {
            // A retry fires once the position has not moved for 12 s. It then pushes paradoDesdeMs
            // 18 s ahead, so a stall that stays frozen retries at t=12 s and then at t=42 s, not
            // every second.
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
            // Progress keeps a cooldown that is still in the future. Leaving the watched state
            // always clears it.
            if (!vigilando || ahora > paradoDesdeMs) {
                paradoDesdeMs = ahora
            }
        }
    }

    fun vigilarElAudio() {
        // Audio is only watched under ExoPlayer.
        if (vlcEngine != null) return
        val player: Player = exoPlayer ?: return
        if (!player.isPlaying) return
        // This counts playing time in whole seconds, because it runs once per one-second tick.
        msConAudio += 1000L
        val pistas = player.currentTracks
        val estado = when {
            !pistas.containsType(C.TRACK_TYPE_AUDIO) -> AudioStallState.SIGUE
            // With audio present but none selected, this waits 8 s of playback before switching.
            // With decoded samples that are all silent, it waits 20 s.
            !pistas.isTypeSelected(C.TRACK_TYPE_AUDIO) ->
                if (msConAudio >= 8000L) AudioStallState.SIN_SALIDA else AudioStallState.SIGUE
            !audioDecodificado -> AudioStallState.SIGUE
            medidorDeAudio.muestras == 0L ->
                if (msConAudio >= 8000L) AudioStallState.SIN_SALIDA else AudioStallState.SIGUE
            medidorDeAudio.muestrasConSonido == 0L && msConAudio >= 20000L -> AudioStallState.MUDO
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
        // The previous watcher is cancelled before the early returns, so a newer error always
        // drops a pending one.
        vigilanciaDelError?.cancel()
        if (_uiState.value.errorEnPantalla) return
        // These two kinds get no delayed error screen here.
        if (kind == ErrorKind.DEVICE_UNSUPPORTED || kind == ErrorKind.CONTENT_DAMAGED) return
        val pantalla = if (_uiState.value.sinArrancar) {
            PantallaDeError.REPRODUCTOR_NO_ARRANCA
        } else {
            PantallaDeError.delReproductor(kind, _uiState.value.isLive, false)
        }
        val aviso = ErrorNotice(pantalla.id)
        vigilanciaDelError = viewModelScope.launch {
            mostrarErrorSiSigue(aviso, kind)
        }
    }

    fun volverAPedir(motivo: String, posicionMs: Long?) {
        if (_uiState.value.streamUrl.isBlank()) return
        // Only one reopen can be pending. Later calls are dropped until it runs or is cancelled.
        if (reaperturaJob?.isActive == true) return
        val ahora = System.currentTimeMillis()
        // Solo cuenta un fallo de red de los últimos dos minutos
        val falloReciente = ultimoFalloDeRed?.takeIf { ahora - it.second in 0L..120_000L }?.first
        // A recent DNS failure shows a network error instead of scheduling a reopen that could not
        // resolve the host.
        if (falloReciente == TipoDeFalloDeRed.DNS) {
            Log.w("ETV_PLAYER", "El nombre del servidor de contenidos no se resuelve (DNS) \u2192 mensaje")
            _uiState.update {
                it.copy(state = PlaybackState.ERROR, errorKind = ErrorKind.NETWORK, conexion = null)
            }
            return
        }
        val espera = maxOf(motor.esperaMs(), esperaMinimaMs(EstadoDeRed)) + jitterMs(motor.intento, Math.random())
        val intento = motor.intento
        // Non-live content that never started gives up on the fifth attempt instead of retrying
        // forever.
        if (!hasStartedPlaying && _uiState.value.contentType != "live") {
            val intentos = ++arranques.intentos
            if (intentos >= 5) {
                rendirseSinArrancar(motivo, intentos)
                return
            }
        }
        if (intento == 1) {
            mirarSiSigueEnElCatalogo(motivo)
        }
        // The outage start is kept from the first reopen until something clears it.
        if (reaperturaDesdeMs == null) {
            reaperturaDesdeMs = SystemClock.elapsedRealtime()
        }
        if (hasStartedPlaying && intento == 1) {
            anotarCorte()
        }
        // The engine is captured now, so the delayed reopen uses the engine that was active when
        // the stall was seen.
        val conVlc = vlcEngine != null
        cancelBufferingWatchdog()
        cancelarVigilanteDeArranque()
        plazoDeArranque?.cancel()
        val motorActivo = if (conVlc) "vlc" else "exo"
        Log.w("ETV_PLAYER", "Se vuelve a pedir ($motivo, intento $intento, $motorActivo) en ${espera}ms")
        // Events are limited to attempts 1 to 3 and every tenth attempt, and take(64) caps the
        // event name length.
        if (intento <= 3 || intento % 10 == 0) {
            runCatching { registrarEvento("player:reabre:$motivo:$intento".take(64)) }
        }
        _uiState.update {
            it.copy(
                state = PlaybackState.BUFFERING,
                errorKind = null,
                conexion = EstadoDeConexion.RECONECTANDO,
                isBuffering = true,
                positionMs = posicionMs ?: it.positionMs
            )
        }
        reaperturaJob = viewModelScope.launch {
            delay(espera)
            reabrir(motivo, conVlc)
        }
    }

    fun alAbrirOpciones() {
        publicarPistas()
        runCatching { registrarEvento("player:opciones") }
    }

    fun alAvanceRapido(activo: Boolean, despues: SeekPhase) {
        if (activo) {
            val reproducia = if (vlcEngine != null) {
                _uiState.value.state != PlaybackState.PAUSED
            } else {
                exoPlayer?.playWhenReady == true
            }
            // Records whether playback was running so COMO_ESTABA can resume only in that case.
            // The flag is cleared after every release.
            reproduciaAntesDelAvance = reproducia
            if (reproducia) {
                pausar()
            }
            return
        }
        when (despues) {
            SeekPhase.REPRODUCIR -> reproducir()
            SeekPhase.COMO_ESTABA -> if (reproduciaAntesDelAvance) reproducir()
            SeekPhase.PAUSAR -> pausar()
        }
        reproduciaAntesDelAvance = false
    }

    fun alAvanzar(activo: Boolean) {
        // Repeated calls with the same value do nothing, so controls are not re-shown.
        if (_uiState.value.avanzando == activo) return
        _uiState.update { it.copy(avanzando = activo) }
        if (!activo) {
            showControls()
            return
        }
        // Mientras se avanza, los controles quedan fijos en pantalla
        controlsHideJob?.cancel()
        _uiState.update { it.copy(showControls = true) }
    }
}

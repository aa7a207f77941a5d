package com.dorvivik.feature.player

import android.util.Log
import android.view.SurfaceView
import androidx.lifecycle.ViewModel
import androidx.media3.common.PlaybackException
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import app.player.PlaybackState
import app.player.PlayerUiState
import app.player.VlcPlayer
import app.telemetry.Categories
import app.telemetry.Telemetry
import app.vpn.ErrorAction
import app.vpn.ErrorKind
import app.vpn.Stall
import app.vpn.StallCause
import app.vpn.StallDetector
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.cache.WatchHistoryEntity
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class PlayerViewModel @Inject constructor(
    val watchHistoryDao: WatchHistoryDao,
    val continueListDao: ContinueListDao,
) : ViewModel() {

    val _uiState = MutableStateFlow(PlayerUiState())

    var episodeId: Int = 0
    var seasonNumber: Int = 0
    private var episodeNumber: Int = 0

    var exoPlayer: ExoPlayer? = null
    var vlcEngine: VlcPlayer? = null

    private val stallDetector = StallDetector()

    var hasStartedPlaying = false
    var lastSeekTimestamp = 0L
    var playbackStartedAtMs = 0L
    private var droppedFramesAtLastStall = 0
    @Volatile var droppedFramesTotal = 0
    private var stallsSoFar = 0

    /** Último código HTTP visto antes de un fallo; null si no hubo respuesta HTTP. */
    var ultimoHttpCode: Int? = null

    var fallbackAlreadyTried = false
    @Volatile var fallbackSurface: SurfaceView? = null
    var porFormatoAlRespaldo = false
    private var falloDeExoAntesDeVlc: ErrorKind? = null

    fun stopWithNetworkError(player: ExoPlayer) {
        // A failing stop must not keep the error state from being published.
        runCatching { player.stop() }
        _uiState.update {
            it.copy(playbackState = PlaybackState.ERROR, errorKind = ErrorKind.NETWORK, errorDetail = null)
        }
    }

    fun noteStallForHint(player: ExoPlayer) {
        if (!hasStartedPlaying) return
        val now = System.currentTimeMillis()
        val lastSeek = lastSeekTimestamp
        // Un corte justo después de un seek es la recarga del seek, no un síntoma.
        if (lastSeek > 0L && now - lastSeek < 1500L) return

        val total = droppedFramesTotal
        // Clamped to 0 so a counter that went backwards never yields a negative delta. Example:
        // total 45 after 30 at the last stall gives 15.
        val droppedSinceLast = (total - droppedFramesAtLastStall).coerceAtLeast(0)
        droppedFramesAtLastStall = total
        val bufferAhead = (player.bufferedPosition - player.currentPosition).coerceAtLeast(0L)
        val sincePlaybackStart = (System.currentTimeMillis() - playbackStartedAtMs).coerceAtLeast(0L)

        // Telemetry failures are swallowed so stall handling continues.
        runCatching {
            val engine = if (_uiState.value.isVlcActive) "libvlc" else "exoplayer"
            Telemetry.reportStall(engine, droppedSinceLast, bufferAhead, Categories.classify(_uiState.value.contentType))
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
            // Passing no PlaybackException makes this failure report as "decodificador_ahogado".
            onExoPlayerFailed(ErrorKind.DEVICE_UNSUPPORTED, player.currentPosition.coerceAtLeast(0L))
            return
        }

        // Clasifica la causa una sola vez, con los cortes del último minuto.
        val cause: StallCause? = if (stallDetector.concluded) {
            null
        } else {
            val stalls = stallDetector.stalls
            stalls.addLast(Stall(sincePlaybackStart, bufferAhead, droppedSinceLast))
            // The window is 60 s of playback time. A stall recorded at 10000 ms is dropped once a
            // stall arrives after 70000 ms.
            while (stalls.isNotEmpty() && sincePlaybackStart - stalls.first().atMs > 60000L) {
                stalls.removeFirst()
            }
            // Classification happens once, after 30 s and at least 3 stalls in the window; after
            // that every call returns null. Example: 4 stalls, 3 device-like and 0 network-like,
            // gives DEVICE because 3*2 > 4.
            if (sincePlaybackStart >= 30000L && stalls.size >= 3) {
                val count = stalls.size
                stallDetector.concluded = true
                val deviceLike = stalls.count { it.droppedFrames >= 20 && it.bufferAheadMs >= 10000L }
                val networkLike = stalls.count { it.droppedFrames < 20 && it.bufferAheadMs <= 1500L }
                when {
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
        // Recorded before deciding the action, so it is kept even when the error is shown.
        falloDeExoAntesDeVlc = kind
        val action = if (fallbackAlreadyTried) {
            ErrorAction.SHOW_ERROR
        } else {
            // Only ErrorKind entries with ordinal 3 or 4 can switch to libVLC, and only while no
            // fallback has been tried. Reordering the ErrorKind entries changes which kinds
            // switch.
            when (kind.ordinal) {
                3, 4 -> ErrorAction.SWITCH_TO_FALLBACK
                else -> ErrorAction.SHOW_ERROR
            }
        }

        val familia = when {
            error == null && kind == ErrorKind.DEVICE_UNSUPPORTED -> "decodificador_ahogado"
            error != null -> when (error.errorCode) {
                PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
                PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED -> "decodificador_no_arranca"
                // A position above 0 means the decoder failed mid-playback rather than at start.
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
            var root: Throwable = it
            var depth = 0
            while (depth < 5) {
                val cause = root.cause
                // Stops on a cause that points to itself, so a self-referencing chain cannot loop.
                if (cause == null || cause === root) break
                depth++
                root = cause
            }
            root.javaClass.simpleName
        }
        anotarFalloReproduccion("exoplayer", familia, ultimoHttpCode, excepcion, error?.errorCode, positionMs)

        if (action == ErrorAction.SHOW_ERROR) {
            val ordinal = kind.ordinal
            // Kinds other than ordinals 3 and 4 are re-requested instead of shown, resuming at
            // positionMs only when it is above 0.
            if (ordinal != 3 && ordinal != 4) {
                volverAPedir("error_" + kind.name.lowercase(Locale.ROOT), if (positionMs > 0L) positionMs else null)
                return
            }
            Log.w("ETV_PLAYER", "Sin respaldo posible (kind=$kind, yaIntentado=$fallbackAlreadyTried) \u2192 mensaje")
            _uiState.update {
                it.copy(playbackState = PlaybackState.ERROR, errorKind = kind, errorDetail = null)
            }
        } else {
            val streamUrl = _uiState.value.streamUrl
            val surface = fallbackSurface
            // Falling back needs both a non-blank URL and a surface; otherwise the error is shown.
            if (streamUrl.isNotBlank() && surface != null) {
                Log.w("ETV_PLAYER", "ExoPlayer no puede (kind=$kind) \u2192 paso a libVLC desde ${positionMs}ms")
                rememberFallbackNeeded()
                startFallback(positionMs)
                return
            }
            Log.w("ETV_PLAYER", "Respaldo imposible (surface=${surface != null}) \u2192 mensaje")
            _uiState.update {
                it.copy(playbackState = PlaybackState.ERROR, errorKind = kind)
            }
        }
    }

    private fun pasarAVlcPorAudio(motivo: String) {
        // Never starts libVLC twice, whether a fallback was already tried or an engine already
        // exists.
        if (fallbackAlreadyTried || vlcEngine != null) return
        val player = exoPlayer
        val currentPosition = if (player != null) {
            player.currentPosition.coerceAtLeast(0L)
        } else {
            _uiState.value.positionMs
        }
        Log.w("ETV_PLAYER", "Audio: $motivo \u2192 libVLC en ${currentPosition}ms")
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
        // Over 90% counts as watched. Example: 3600000 ms duration needs more than 3240000 ms. A
        // duration of 0 is never completed.
        val completed = durationMs > 0L && positionMs > (durationMs * 0.9).toLong()
        watchHistoryDao.upsert(
            WatchHistoryEntity(
                contentId, contentType, episodeId, seasonNumber,
                episodeNumber, title, positionMs, durationMs, completed
            )
        )
        continueListDao.deleteHiddenByContent(contentId.toString(), contentType)
        return completed
    }

    private fun pistasDe(tipo: Int): List<Pair<Tracks.Group, Int>> {
        val player = exoPlayer ?: return emptyList()
        // One (group, index) pair per track of the requested type; empty when no ExoPlayer exists.
        return player.currentTracks.groups
            .filter { it.type == tipo }
            .flatMap { group -> (0 until group.length).map { Pair(group, it) } }
    }
}

package app.player

import android.util.Log
import androidx.lifecycle.viewModelScope
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import app.telemetry.Telemetry
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.abs

internal class PlayerEventListener(
    private val viewModel: PlayerViewModel,
    private val exoPlayer: ExoPlayer
) : Player.Listener {
    
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Inhibir falsos PAUSED
        // 1. Ventana de gracia post-seek
        val dentroDeGracia = System.currentTimeMillis() - viewModel.lastSeekTimestamp < 1500
        
        // A false isPlaying within 1.5 s of a seek is ignored so the seek does not flash PAUSED. A
        // lastSeekTimestamp of zero or less means no grace applies.
        if (isPlaying || !dentroDeGracia || viewModel.lastSeekTimestamp <= 0) {
            if (isPlaying) {
                viewModel.playbackActivityStore.setFlag(true)
                
                // TIMER: Capturar el momento exacto en que inicia la reproducción
                if (!viewModel.hasStartedPlaying) {
                    // Runs only on the first switch to playing. It also resets the startup attempt
                    // counter.
                    viewModel.hasStartedPlaying = true
                    viewModel.arranques.count = 0
                    viewModel._uiState.update { it.copy(yaEmpezo = true) }
                    // Momento EXACTO: cuando isPlaying pasa a true por primera vez
                    viewModel.playbackStartedAtMs = System.currentTimeMillis()
                    viewModel.anotarInicioReproduccion(exoPlayer)
                }
                viewModel._uiState.update { it.copy(state = PlaybackState.PLAYING) }
                viewModel.anotarRecuperacion()
            } else if (!exoPlayer.playWhenReady) {
                viewModel._uiState.update { it.copy(state = PlaybackState.PAUSED) }
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // null: se conserva el estado actual
        val state: PlaybackState? = when (playbackState) {
            Player.STATE_BUFFERING -> {
                // Si el usuario pausó explícitamente, mostrar PAUSED
                val enGraciaPostSeek = System.currentTimeMillis() - viewModel.lastSeekTimestamp < 1500 &&
                        viewModel.lastSeekTimestamp > 0
                // A client pause wins over both BUFFERING and the post-seek grace window.
                val pausaCliente = viewModel.pausadoPorElCliente && !exoPlayer.playWhenReady
                if (pausaCliente) PlaybackState.PAUSED
                else if (!enGraciaPostSeek) PlaybackState.BUFFERING
                else null
            }
            // READY keeps the current state. PLAYING comes from onIsPlayingChanged.
            Player.STATE_READY -> null
            Player.STATE_ENDED -> { viewModel._uiState.update { it.copy(isContentEnded = true) }; viewModel.alTerminar(); PlaybackState.PAUSED }
            // IDLE after an error keeps ERROR so the error stays visible.
            Player.STATE_IDLE -> if (viewModel._uiState.value.state == PlaybackState.ERROR) null else PlaybackState.IDLE
            else -> PlaybackState.IDLE
        }
        viewModel._uiState.update {
            // An unknown duration is negative and is stored as 0.
            val duration = exoPlayer.duration
            it.copy(
                state = state ?: it.state,
                durationMs = if (duration < 0) 0 else duration
            )
        }
        
        // Vigilante de Buffering
        if (playbackState == Player.STATE_BUFFERING && exoPlayer.playWhenReady) {
            viewModel.startBufferingWatchdog(exoPlayer)
        } else {
            viewModel.cancelBufferingWatchdog()
        }

        // Vigilante de arranque: si entra en buffering antes de haber arrancado
        if (!viewModel.hasStartedPlaying && playbackState == Player.STATE_BUFFERING && exoPlayer.playWhenReady) {
            viewModel.arrancarVigilanteDeArranque(exoPlayer)
        } else if (viewModel.hasStartedPlaying) {
            // Once playback has started, any state change cancels the startup watchdog.
            viewModel.cancelarVigilanteDeArranque()
        }

        // Un regreso a BUFFERING cuenta como tartamudeo
        if (playbackState == Player.STATE_BUFFERING && exoPlayer.playWhenReady) {
            viewModel.noteStallForHint(exoPlayer)
        }

        if (playbackState == Player.STATE_READY) {
            viewModel.aplicarAudio()
            viewModel.handleSubtitles()
            viewModel.updateStats()
            viewModel.publicarPistas()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val kind = PlaybackErrorMapper.mapError(error)
        // Capturar el código de error HTTP
        viewModel.ultimoHttpCode = (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode
        val code = error.errorCode
        Log.e("ETV_PLAYER", "Playback error kind=$kind code=$code cause=${error.cause?.javaClass?.simpleName}")

        // 5001/5002: el AudioTrack no se pudo iniciar o escribir (salida de audio ocupada).
        // Un solo reintento: tras una pausa breve se vuelve a montar el Exo en la misma posición.
        if ((code == PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED ||
                    code == PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED) &&
            !viewModel.reintentoDeSalidaHecho) {
            // Set before the retry, so a second output failure falls through to onExoPlayerFailed.
            viewModel.reintentoDeSalidaHecho = true
            val pos = exoPlayer.currentPosition.takeIf { it >= 0L } ?: 0L
            // A telemetry failure must not stop the retry.
            runCatching { Telemetry.logAction("audio:salida_ocupada:$code") }
            viewModel.viewModelScope.launch {
                viewModel.delayedStartExoPlayer(pos)
            }
            // Skips onExoPlayerFailed for this retried error.
            return
        }

        val posicionFalla = exoPlayer.currentPosition.takeIf { it >= 0L } ?: 0L
        viewModel.onExoPlayerFailed(kind, posicionFalla, error)
    }

    override fun onTracksChanged(tracks: Tracks) {
        viewModel.updateStats()
        viewModel.publicarPistas()
        // Si el códec de la pista activa no tiene decodificador usable, pasar a la pista de respaldo.
        viewModel.switchToFallbackIfCodecHasNoUsableDecoder(tracks, exoPlayer)
        // Reaplicar la selección de audio con las pistas nuevas.
        viewModel.aplicarAudio()
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Relación de aspecto del píxel en diezmilésimas
        val par = videoSize.pixelWidthHeightRatio
        // Example: a ratio of 1.3333 becomes 13333. NaN, infinite, zero or negative ratios become
        // 10000, meaning 1.0. A tiny ratio that rounds to 0 is raised to 1.
        val parConvertido = if (abs(par) <= Float.MAX_VALUE && par > 0f) (par * 10000f).toInt()
                            else 10000
        viewModel._uiState.update { it.copy(videoAncho = videoSize.width, videoAlto = videoSize.height, sarNum = parConvertido.coerceAtLeast(1), sarDen = 10000) }
    }
}

package app.player

import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/** Pausa breve antes de volver a montar el Exo, reanudando en la posición dada. */
internal suspend fun PlayerViewModel.delayedStartExoPlayer(positionMs: Long) {
    delay(1_000)
    val current = _uiState.value
    // Skips the restart if the URL was cleared or VLC took over during the one-second wait.
    if (current.streamUrl.isBlank() || vlcEngine != null) return
    // A position of zero leaves any resume position that is already set.
    if (positionMs > 0L) _uiState.update { it.copy(resumePositionMs = positionMs) }
    initExoPlayer(current.streamUrl)
}

/** Tras la espera, si sigue en PLAYING, oculta el indicador. */
internal suspend fun PlayerViewModel.delayedResumeIfPlaying(delayMs: Long) {
    delay(delayMs)
    if (_uiState.value.state == PlaybackState.PLAYING) {
        _uiState.update { it.copy(faseReconexion = null) }
    }
}

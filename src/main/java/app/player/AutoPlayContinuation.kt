package app.player

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * Tareas en corrutina del reproductor, según [mode]:
 * 0: cuenta atrás de 15 segundos y paso automático al siguiente capítulo;
 * 1: desplaza con animación un [ScrollState] hasta [value];
 * 2: lleva la lista [target] hasta el elemento [value].
 */
class AutoPlayContinuation(
    val mode: Int,
    val target: Any,
    val value: Int,
) : suspend (CoroutineScope) -> Unit {

    constructor(model: PlayerViewModel) : this(0, model, 0)

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                val model = target as PlayerViewModel
                // Publishes whole seconds, 15 down to 0, into autoplayCountdown. delay is cancellable,
                // so cancelling the scope before 0 skips autoplay.
                for (seconds in 15 downTo 0) {
                    model._uiState.update { it.copy(autoplayCountdown = seconds) }
                    // There is no delay after 0, so playback starts about 15 seconds after launch.
                    if (seconds == 0) {
                        model.playNextEpisode("auto")
                        break
                    }
                    delay(1000L)
                }
            }
            1 -> {
                val scrollState = target as ScrollState
                // Scrolls by the difference from the current offset so that it stops at value.
                scrollState.animateScrollBy((value - scrollState.value).toFloat(), SpringSpec())
            }
            else -> {
                val state = target as LazyListState
                state.scrollToItem(value)
            }
        }
    }
}

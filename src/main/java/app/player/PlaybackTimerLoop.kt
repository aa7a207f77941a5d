package app.player

import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Polls every 50 ms while a seek hold lasts. The loop ends as soon as positionState changes,
 * including to null.
 */
internal suspend fun playbackTimerLoop(
    positionState: MutableState<Long?>,
    playerState: MutableState<ViewState?>,
    bufferState: MutableState<PlayerUiState>,
    rapidFlagState: MutableState<Boolean>,
    stepCounter: MutableIntState
) {
    // Null means no hold, so nothing runs. The value is compared against elapsedRealtime as a
    // press time in milliseconds.
    val baseSeek = positionState.value ?: return
    // Long.MIN_VALUE means the rapid start time is unknown, and level growth waits until it is
    // set.
    var rapidStartMs = if (playerState.value?.mode == SeekMode.RAPIDO) baseSeek else Long.MIN_VALUE
    // Runs while the same hold is active: switches to rapid mode after 700 ms,
    // then raises the level once per elapsed second
    while (positionState.value == baseSeek) {
        val now = SystemClock.elapsedRealtime()
        val current = playerState.value
        if (current?.mode != SeekMode.RAPIDO) {
            if (now - baseSeek >= 700L) {
                val position = bufferState.value.positionMs
                val duration = bufferState.value.durationMs
                val forward = rapidFlagState.value
                playerState.value = ViewState(
                    SeekMode.RAPIDO,
                    position,
                    SeekMath.clampSeek(position, duration),
                    forward,
                    SeekMath.computeStep(0, duration),
                    0
                )
                // Resets the base level so counting restarts from zero in this rapid run.
                stepCounter.intValue = 0
                rapidStartMs = now
            }
        } else if (current != null && current.forward == rapidFlagState.value && rapidStartMs != Long.MIN_VALUE) {
            // Level is the base count plus whole seconds since rapid start. For example, base 0
            // and 2,300 ms elapsed gives level 2, capped at SeekMath.lastIndex. This is skipped
            // while the hold's direction differs from the view's.
            val level = stepCounter.intValue
            val elapsed = (now - rapidStartMs).coerceAtLeast(0L)
            val steps = level + (elapsed / 1000L).toInt()
            val newLevel = steps.coerceIn(0, SeekMath.lastIndex)
            // The level only rises here. A lower computed value leaves the view unchanged.
            if (newLevel > current.level) {
                val duration = bufferState.value.durationMs
                playerState.value = SeekMath.viewFor(
                    newLevel,
                    duration,
                    current
                )
            }
        }
        // This is also a suspension point, so cancelling the coroutine stops the loop.
        delay(50L)
    }
}

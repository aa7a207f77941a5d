/*
 * Runs the timed loops behind hold-to-seek, which share one MutableState of ViewState.
 * playbackTimerLoop treats positionState as the hold's start time: it switches the view into
 * RAPIDO after 700 ms and then raises the level as seconds pass. fastForward only proceeds while
 * the view is in RAPIDO. Each 40 ms frame it moves the target by the elapsed time multiplied by
 * speed, and once it hits either end it hands over to seekAndReset. autoplayCheck commits a SALTOS
 * view after it has stayed idle for 800 ms.
 */
package app.player

import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.player.SeekPhase as PlaybackCommand
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.delay

internal suspend fun playbackTimerLoop(
    positionState: MutableState<Long?>,
    playerState: MutableState<ViewState?>,
    bufferState: State<PlayerUiState>,
    rapidFlagState: MutableState<Boolean>,
    stepCounter: MutableIntState
) {
    // A null start returns at once. Otherwise the loop lasts until positionState holds a different
    // value, for example when a new hold begins or the hold is cleared.
    val baseSeek = positionState.value ?: return
    // Long.MIN_VALUE means no rapid start is known yet, and it keeps the level-raising branch off
    // until this loop itself switches the view into RAPIDO.
    var rapidStartMs = if (playerState.value?.mode == SeekMode.RAPIDO) baseSeek else Long.MIN_VALUE
    // Runs while the same hold is active: switches to rapid mode after 700 ms,
    // then raises the level once per elapsed second
    while (positionState.value == baseSeek) {
        val now = SystemClock.elapsedRealtime()
        val current = playerState.value
        if (current?.mode != SeekMode.RAPIDO) {
            // For a hold that started at 10,000 ms, the switch happens on the first 50 ms tick at
            // or after 10,700 ms.
            if (now - baseSeek >= 700L) {
                val position = bufferState.value.positionMs
                val duration = bufferState.value.durationMs
                val forward = rapidFlagState.value
                // The new rapid view starts at level 0 from the current playback position, clamped
                // to the duration. Its direction is taken from rapidFlagState at that moment.
                playerState.value = ViewState(
                    SeekMode.RAPIDO,
                    position,
                    SeekMath.clampSeek(position, duration),
                    forward,
                    SeekMath.computeStep(0, duration),
                    0
                )
                stepCounter.intValue = 0
                rapidStartMs = now
            }
        } else if (current != null && current.forward == rapidFlagState.value && rapidStartMs != Long.MIN_VALUE) {
            val level = stepCounter.intValue
            val elapsed = (now - rapidStartMs).coerceAtLeast(0L)
            // With a stored level of 0 and 2,350 ms elapsed, steps = 0 + 2 = 2, which is then
            // capped at SeekMath.lastIndex.
            val steps = level + (elapsed / 1000L).toInt()
            val newLevel = steps.coerceIn(0, SeekMath.lastIndex)
            // The level is only ever raised here, never lowered, and an unchanged level causes no
            // state write.
            if (newLevel > current.level) {
                val duration = bufferState.value.durationMs
                playerState.value = SeekMath.viewFor(
                    newLevel,
                    duration,
                    current
                )
            }
        }
        delay(50L)
    }
}

// ── FF respetando tope natural por duración ──────
internal suspend fun fastForward(
    model: PlayerViewModel,
    viewState: MutableState<ViewState?>,
    uiState: State<PlayerUiState>,
    dragging: MutableState<Long?>,
    seekPending: MutableState<Boolean>,
    lastPushed: MutableLongState,
    runningFast: Boolean,
) {
    // When runningFast is false, nothing reaches the model.
    if (!runningFast) return
    model.alAvanceRapido(true)
    var lastFrameMs = SystemClock.elapsedRealtime()
    delay(40L)
    while (true) {
        val current = viewState.value ?: break
        if (current.mode != SeekMode.RAPIDO) break
        val now = SystemClock.elapsedRealtime()
        // If 40 ms passed since the last frame and speed is 8, the target moves 320 ms.
        val avance = (now - lastFrameMs).coerceAtLeast(0L) * current.speed
        lastFrameMs = now
        val duration = uiState.value.durationMs
        val nuevoTarget = if (current.forward) current.targetMs + avance
        else current.targetMs - avance
        val clamped = SeekMath.clampSeek(nuevoTarget, duration)
        // Mask 48 keeps the speed and the level.
        val updated = ViewState.copy(current, clamped, 0, 0, 48)
        val durationActual = uiState.value.durationMs
        val llegoAlFinal = if (updated.forward) {
            // The forward end counts only when the duration is known (greater than 0), and it
            // means reaching the largest value clampSeek allows for that duration.
            durationActual > 0 && updated.targetMs >= SeekMath.clampSeek(Long.MAX_VALUE, durationActual)
        } else {
            updated.targetMs <= 0L
        }
        if (llegoAlFinal) {
            // Reaching the end going forward with no next episode pauses playback. Every other
            // end, including rewinding to 0, resumes playback.
            val autoAction = if (updated.forward && uiState.value.nextEpisode == null) PlaybackCommand.PAUSAR
            else PlaybackCommand.REPRODUCIR
            seekAndReset(model, viewState, dragging, seekPending, lastPushed, updated, autoAction)
            break
        } else {
            viewState.value = updated
        }
        delay(40L)
    }
}

// taskId=7 — si el segmento es de saltos y no hay salto pendiente, espera 800 ms y vuelve a comprobar.
internal suspend fun autoplayCheck(
    segment: MutableState<ViewState?>,
    pendingSeek: MutableState<Long?>,
    vm: PlayerViewModel,
    skipState: MutableState<Boolean>,
    skipHolder: MutableLongState
) {
    // Nothing is scheduled unless the view is in SALTOS and no seek is pending.
    if (segment.value?.mode != SeekMode.SALTOS || pendingSeek.value != null) {
        return
    }
    delay(800)
    // The state may have changed during the 800 ms wait, so both conditions are checked again
    // before committing.
    if (segment.value?.mode == SeekMode.SALTOS && pendingSeek.value == null) {
        val current = segment.value
        if (current != null) {
            seekAndReset(vm, segment, pendingSeek, skipState, skipHolder, current, PlaybackCommand.REPRODUCIR)
        }
    }
}

package app.diagnostics

import android.os.SystemClock
import app.player.PlaybackCommand
import app.player.PlayerUiState
import app.player.SeekMath
import app.player.SeekMode
import app.player.ViewState
import app.player.seekAndReset
import com.dorvivik.feature.player.PlayerViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal class FastForwardCoroutine {
    // Lanza la bajada del cargador con un tope de 15 s menos 1 s de margen.
    suspend fun descend(
        loader: TertiaryLoadBlock,
        pending: Ref.ObjectRef<Any?>,
        onResult: (Any?) -> Unit,
        enabled: Boolean,
        startedAt: Long,
        counter: Ref.LongRef,
        extras: Map<*, *>,
        latest: Ref.ObjectRef<Any?>,
    ): Any? = loader.downloader.bajada(
        15_000L - 1_000L,
        1_500L,
        DownloadStep(pending, onResult, enabled, startedAt, counter, extras, latest),
    )

    // ── FF respetando tope natural por duración ──────
    suspend fun fastForward(
        model: PlayerViewModel,
        viewState: k0.d1_2<ViewState?>,
        uiState: k0.d1_2<PlayerUiState>,
        dragging: k0.d1_2<ViewState?>,
        seekPending: k0.d1_2<ViewState?>,
        lastPushed: k0.k1_2,
        runningFast: Boolean,
    ) {
        // Nothing runs, not even the model callback, unless fast mode is active.
        if (!runningFast) return
        model.alAvanceRapido(true)
        var lastFrameMs = SystemClock.elapsedRealtime()
        delay(40L)
        while (true) {
            // The loop ends as soon as the state is cleared or leaves RAPIDO mode.
            val current = viewState.value ?: break
            if (current.mode != SeekMode.RAPIDO) break
            val now = SystemClock.elapsedRealtime()
            // Elapsed real time times speed, so ticks that run late still move evenly; for
            // example, 40 ms at speed 8 moves 320 ms. A negative gap counts as zero.
            val avance = (now - lastFrameMs).coerceAtLeast(0L) * current.speed
            lastFrameMs = now
            val duration = uiState.value.durationMs
            val nuevoTarget = if (current.forward) current.targetMs + avance
            else current.targetMs - avance
            val clamped = SeekMath.clampSeek(nuevoTarget, duration)
            val updated = current.copy(targetMs = clamped)
            val durationActual = uiState.value.durationMs
            val llegoAlFinal = if (updated.forward) {
                // Clamping Long.MAX_VALUE gives the highest allowed target. A zero or unknown
                // duration never counts as reaching the end.
                durationActual > 0 && updated.targetMs >= SeekMath.clampSeek(Long.MAX_VALUE, durationActual)
            } else {
                updated.targetMs <= 0L
            }
            if (llegoAlFinal) {
                // Reaching the end going forward with no next episode pauses; every other end
                // resumes playing.
                val autoAction = if (updated.forward && uiState.value.nextEpisode == null) PlaybackCommand.PAUSADO
                else PlaybackCommand.REPRODUCIR
                // The end position is applied through the seek-and-reset path instead of being
                // stored in viewState, and then the loop stops.
                seekAndReset(model, viewState, dragging, seekPending, lastPushed, updated, autoAction)
                break
            } else {
                viewState.value = updated
            }
            delay(40L)
        }
    }


}

package app.home.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import app.schedule.ActivationStatus
import app.ui4.PendingResultGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Tries up to 25 times, a frame apart, until done is set or the pick becomes the selection.
internal suspend fun CoroutineScope.channelPollLoop(
    channelMap: Map<ActivationStatus, PendingResultGate>,
    pick: ActivationStatus,
    done: MutableState<Boolean>,
    selected: MutableState<ActivationStatus?>,
) {
    // Each try waits two frames plus 40 ms, so 25 tries spend at least 1000 ms in delays alone.
    repeat(25) {
        withFrameNanos { }
        if (done.value) return
        (d8.c0_2.C(pick, channelMap) as PendingResultGate).hasPendingResult()
        // Another frame passes before the selection is compared with the pick.
        withFrameNanos { }
        if (selected.value == pick) return
        delay(40)
    }
}

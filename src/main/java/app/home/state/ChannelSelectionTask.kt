package app.home.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import app.schedule.ActivationStatus
import app.schedule.Sections
import app.ui4.PendingResultGate
import kotlinx.coroutines.CoroutineScope

/**
 * A saved name that is not an ActivationStatus falls through to the primary channel instead of
 * throwing.
 */
internal suspend fun CoroutineScope.channelSelectionTask(
    channelList: List<ActivationStatus>,
    channelMap: Map<ActivationStatus, PendingResultGate>,
    selected: MutableState<ActivationStatus?>,
    savedSelection: MutableState<String?>,
) {
    // Two frames pass before any selection state is read.
    withFrameNanos { }
    withFrameNanos { }
    // Current selection first, then the saved one, then the primary channel.
    val pick = (selected.value
        ?: savedSelection.value?.let { runCatching { ActivationStatus.valueOf(it) }.getOrNull() }
        ?: Sections.pickPrimary(channelList))
    // When the pick reports no pending result, the primary channel's gate is queried, even if it
    // was the pick.
    if (!(d8.c0_2.C(pick, channelMap) as PendingResultGate).hasPendingResult()) {
        (d8.c0_2.C(Sections.pickPrimary(channelList), channelMap) as PendingResultGate).hasPendingResult()
    }
}

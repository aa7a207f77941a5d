package app.home.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import app.schedule.ActivationStatus
import app.schedule.Sections
import app.ui.FocusAnchor
import kotlinx.coroutines.CoroutineScope

/**
 * A saved name that is not an ActivationStatus falls through to the primary channel instead of
 * throwing.
 */
internal suspend fun CoroutineScope.channelSelectionTask(
    channelList: List<ActivationStatus>,
    channelMap: Map<ActivationStatus, FocusAnchor>,
    selected: MutableState<ActivationStatus?>,
    savedSelection: State<String?>,
) {
    // Two frames pass before any selection state is read.
    withFrameNanos { }
    withFrameNanos { }
    // Current selection first, then the saved one, then the primary channel.
    val pick = (selected.value
        ?: savedSelection.value?.let { runCatching { ActivationStatus.valueOf(it) }.getOrNull() }
        ?: Sections.pickPrimary(channelList))
    // When the pick's focus request fails, the primary section's is asked, even if it was the pick.
    if (!channelMap.getValue(pick).requestFocus()) {
        channelMap.getValue(Sections.pickPrimary(channelList)).requestFocus()
    }
}

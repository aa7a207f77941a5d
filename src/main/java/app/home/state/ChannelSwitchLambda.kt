/*
 * Moves focus to a target channel tab. The target is the saved channel when that name parses to a
 * listed channel, and otherwise the pick of Sections.pickPrimary. Nothing runs while home state is
 * loading, while channelState is true, when the VPN is not connected or when autoSelect is set. On
 * the first pass, when pendingState is false, the code sets pendingState only after selectionState
 * matches the target. Later passes retry focus without touching pendingState. Both retry loops
 * stop early once channelState becomes true.
 */
package app.home.state

import app.ui.FocusAnchor
import app.schedule.ActivationStatus
import app.schedule.Sections
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Repeatedly requests the target channel tab, waiting a frame each time, until it becomes selected.
class ChannelSwitchLambda(
    val autoSelect: Boolean,
    val channels: List<ActivationStatus>,
    val pagerState: MutableMap<ActivationStatus, Int>,
    val loadingState: State<HomeUiState>,
    val channelState: MutableState<Boolean>,
    val pendingState: MutableState<Boolean>,
    val savedChannelState: State<String?>,
    val channelMap: Map<ActivationStatus, FocusAnchor>,
    val selectionState: MutableState<ActivationStatus?>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (loadingState.value.loading) return
        if (channelState.value || !loadingState.value.vpnConnected || autoSelect) return

        if (!pendingState.value) {
            val savedChannel = savedChannelState.value?.let {
                val channel = runCatching { ActivationStatus.valueOf(it) }.getOrNull()
                if (channel != null && channel in channels) channel else null
            }
            val targetChannel = savedChannel ?: Sections.pickPrimary(channels)

            // Only a fallback to EN_DIRECTO resets that channel's pager page to 0; a saved
            // EN_DIRECTO keeps its stored page.
            if (savedChannel == null && targetChannel == ActivationStatus.EN_DIRECTO) {
                pagerState[ActivationStatus.EN_DIRECTO] = 0
            }

            // Up to 12 attempts with a 60 ms pause after each failed check, so at least 720 ms of
            // waiting before giving up without setting pendingState.
            val maxIterations = 12
            val delayMs = 60L
            for (i in 0 until maxIterations) {
                if (channelState.value) break
                // getValue throws NoSuchElementException if the target has no anchor in
                // channelMap.
                channelMap.getValue(targetChannel).requestFocus()
                // Waiting one frame lets the focus change update selectionState before it is
                // compared.
                withFrameNanos { }
                if (selectionState.value == targetChannel) {
                    pendingState.value = true
                    break
                }
                delay(delayMs)
            }
        } else {
            val savedChannel = savedChannelState.value?.let {
                val channel = runCatching { ActivationStatus.valueOf(it) }.getOrNull()
                channel
            }

            val targetChannel = when {
                savedChannel != null && savedChannel in channels -> savedChannel
                // A saved name that is not in channels falls back to the primary pick, the same as
                // when there is no saved name.
                savedChannel != null -> Sections.pickPrimary(channels)
                else -> Sections.pickPrimary(channels)
            }

            val maxIterations = 12
            val delayMs = 60L
            for (i in 0 until maxIterations) {
                // The selection is checked before focus is requested, so an already selected
                // target triggers no request.
                if (channelState.value || selectionState.value == targetChannel) break
                channelMap.getValue(targetChannel).requestFocus()
                withFrameNanos { }
                delay(delayMs)
            }
        }
    }
}

/*
 * Draws one guide-grid row: it takes the channel at channelIndex, its programmes and the time
 * window, and passes them to drawChannelSchedule.
 */
package app.livetv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dorvivik.core.model.UpstreamLiveStream

@Composable
private fun StreamRow(
    scope: LazyItemScope,
    channelIndex: Int,
    channelsOfCategory: List<UpstreamLiveStream>,
    schedulesByChannelId: LiveTvUiState,
    windowStartMs: Long,
    windowEndMs: Long,
    channelFocusIndex: ListaState,
) {
    val canal = channelsOfCategory[channelIndex]
    val programs = schedulesByChannelId.getChannelPrograms(canal)
    // Only the user's channel row, while the grid zone is active, gets a programme index and
    // isFocused true; every other row gets null and false.
    val guideProgramFocusIdx = channelFocusIndex.selectedProgramIndex
        .takeIf { channelFocusIndex.guideZone == GuideZone.REJILLA && channelIndex == channelFocusIndex.userChannelIndex }
    val isFocused = channelFocusIndex.guideZone == GuideZone.REJILLA && channelIndex == channelFocusIndex.userChannelIndex
    drawChannelSchedule(canal, programs, windowStartMs, windowEndMs, guideProgramFocusIdx, isFocused)
}

/*
 * Turns an animated-visibility slot into a composable object that draws either the category page
 * or the stream details from the current state.
 */
package app.livetv

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class AnimatedVisibilityContentLiveTv0(
    private val durationMs: Long,
    private val co: MutableState<LiveTvUiState>,
    private val kind: Int
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Only kind 0 picks the category page; every other value draws the stream details.
        when (kind) {
            0 -> CategoryPage(co.value, durationMs, null)
            else -> co.value.drawStreamDetails(durationMs, null)
        }
    }
}

/*
 * Fills a lazy list with one row per category, drawn from the shared state, ids and callbacks.
 */
package app.livetv

import androidx.compose.foundation.lazy.LazyListScope

class ChannelListContent(
    private val items: List<LiveCategory>,
    private val uiState: LiveTvUiState,
    private val channelId: Long,
    private val streamId: Long,
    private val callbacks: LiveTvState
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Rows are keyed by categoryId, so duplicate ids make Compose throw. Rows with the same
        // listCategory can reuse each other's layout.
        scope.items(
            count = items.size,
            key = { index -> items[index].categoryId },
            contentType = { index -> items[index].listCategory },
            itemContent = { index -> ChannelListItem(items, uiState, channelId, streamId, callbacks, index) }
        )
    }
}

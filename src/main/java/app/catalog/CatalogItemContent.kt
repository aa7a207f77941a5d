/*
 * Renders a see-all row from the state's item count, with the total always zero.
 */
package app.catalog

import androidx.compose.runtime.Composable
import x.c_2

private class CatalogItemContent(val state: CatalogListState, val canLoadMore: Boolean, val rowIndex: Int) {
    @Composable
    operator fun c_2.invoke() {
        val size = state.items.size
        // True only when more can load and rowIndex is at or past rows.size.
        val hasMore = canLoadMore && rowIndex >= state.rows.size
        drawSeeAllRow(
            list = size,
            total = 0,
            hasMore = hasMore
        )
    }
}

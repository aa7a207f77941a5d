/*
 * Shows the result count in a label that appears only once shownCount reaches totalCount, with
 * loading also tied to that.
 */
package app.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/* ── Sección: cantidad de resultados ── */
@Composable
private fun LazyItemScope.ResultCountLabel(
    count: Int,
    showMore: Boolean,
    shownCount: Int,
    totalCount: Int,
    loadingFlag: State<Boolean>,
) {
    // With showMore the count is a lower bound, so 20 becomes "más de 20".
    val label =
        if (showMore) {
            "más de $count"
        } else {
            count.toString()
        }
    ParallaxTvLabel(
        label = label,
        isVisible = shownCount >= totalCount,
        isLoading = loadingFlag.value && shownCount >= totalCount
    )
}

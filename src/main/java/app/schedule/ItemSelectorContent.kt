/*
 * Renders one lazy-list row by index: the item goes to content with a flag for whether it is
 * selected and a second flag that is set only when highlightSelected is also true.
 */
package app.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ItemSelectorContent(
    private val items: List<Any?>,
    private val content: @Composable (Any?, Boolean, Boolean) -> Unit,
    private val selectedIndex: Int,
    private val highlightSelected: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        content(
            item,
            index == selectedIndex,
            highlightSelected && index == selectedIndex
        )
    }
}

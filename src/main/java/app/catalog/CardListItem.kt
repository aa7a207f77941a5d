/*
 * Renders one lazy-list row from its index. It looks up the item, works out an optional number and
 * a focus flag, and passes a FilteredListLambda body to DetailScreenParts.renderCountBadge.
 */
package app.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

class CardListItem(
    private val items: List<CatalogItem>,
    private val numbered: Boolean,
    private val selectionEnabled: Boolean,
    private val selectedIndex: Int,
    private val highlighted: Boolean,
    private val onItemClick: (CatalogItem) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        it: Int,
        composer: Composer,
        changed: Int,
    ) {
        val item = items[it]
        // Numbers are 1-based: index 0 shows 1. Without numbering the badge number is null.
        val number = if (numbered) it + 1 else null
        // Focus is true only when selection is enabled and this row is the selected index.
        val setFocus = selectionEnabled && it == selectedIndex
        val content: @Composable
        (Boolean) -> Unit =
            FilteredListLambda(
                item, selectionEnabled, it, selectedIndex, highlighted, onItemClick)
        DetailScreenParts.renderCountBadge(number, setFocus, content)
    }
}

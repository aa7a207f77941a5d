/*
 * Renders the result at index as a card and marks it selected when index equals selectedIndex.
 */
package app.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dorvivik.core.network.cache.ResultadoBusqueda

@Composable
private fun LazyItemScope.ResultRowItem(
    index: Int,
    results: List<ResultadoBusqueda>,
    query: String,
    selectedIndex: Int,
    highlighted: State<Boolean>,
) {
    val result = results[index]
    val isSelected = index == selectedIndex
    // Highlight needs both the shared flag and the selection, so at most one row is highlighted.
    val isHighlighted = highlighted.value && index == selectedIndex
    resultCard(query, result, isSelected = isSelected, isHighlighted = isHighlighted)
}

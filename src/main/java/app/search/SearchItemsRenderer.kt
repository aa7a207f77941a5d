/*
 * Builds the per-index lambda that draws results[index] as a card. Only the item at selectedIndex
 * is marked selected, and it is also focused when selectedState holds true.
 */
package app.search

import androidx.compose.runtime.Composable
import com.dorvivik.core.network.cache.ResultadoBusqueda

fun searchItemsRenderer(
    selectedIndex: Int,
    query: String,
    results: List<ResultadoBusqueda>,
    selectedState: k0.d1_2<Boolean>
): @Composable y.i_2.(Int) -> Unit = { index ->
    val item: ResultadoBusqueda = results[index]
    resultCard(
        query = query,
        item = item,
        isSelected = index == selectedIndex,
        isFocused = selectedState.value && index == selectedIndex,
    )
}

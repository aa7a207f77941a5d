/*
 * Handles key presses for the search result list. Arrow keys move the selection or switch a
 * boolean on and off. Confirm keys either load more results or open the selected one. The handler
 * keeps the selection and counts it was built with, so it must be rebuilt when they change. It
 * returns true for keys it consumes, while key-up events and keys not listed here return false.
 */
package app.search

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.dorvivik.core.network.cache.ResultadoBusqueda

/* ── Teclado genérico para la lista ── */
internal class SearchKeyHandler(
    private val onSelect: (Int) -> Unit,
    private val selectedIndex: Int,
    private val itemCount: Int,
    private val onTopReached: () -> Unit,
    private val onBooleanChange: (Boolean) -> Unit,
    private val limit: Int,
    private val count: Int,
    private val enabled: Boolean,
    private val onLoadMore: () -> Unit,
    private val results: List<ResultadoBusqueda>,
    private val onResultSelected: (ResultadoBusqueda) -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown is acted on, so key-up events return false even for keys that are handled
        // here.
        if (event.type == KeyEventType.KeyDown) {
            val key = event.key
            val consumed = when {
                key == Key.DirectionDown -> {
                    // El índice se acota al rango de la lista antes de avanzar.
                    val lastId = (itemCount - 1).coerceAtLeast(0)
                    // Clamping keeps an out-of-range selectedIndex usable: with itemCount 3 and
                    // selectedIndex 7, Down selects 2, and with an empty list it selects 0.
                    val currentId = selectedIndex.coerceIn(0, lastId)
                    onSelect((currentId + 1).coerceAtMost(lastId))
                    true
                }
                key == Key.DirectionUp -> {
                    val lastId = (itemCount - 1).coerceAtLeast(0)
                    val currentId = selectedIndex.coerceIn(0, lastId)
                    // From the first row, or from a negative index clamped to 0, Up gives -1 and
                    // calls onTopReached instead of selecting a row.
                    val prev = currentId.takeIf { it != 0 }?.minus(1) ?: -1
                    if (prev == -1) {
                        onTopReached()
                    } else {
                        onSelect(prev)
                    }
                    true
                }
                // Left and Right only report false or true through onBooleanChange and leave the
                // selection as it is.
                key == Key.DirectionLeft -> {
                    onBooleanChange(false)
                    true
                }
                key == Key.DirectionRight -> {
                    onBooleanChange(true)
                    true
                }
                key == Key.Enter ||
                    key == Key.NumPadEnter ||
                    key == Key.DirectionCenter -> {
                    // Holding a confirm key repeats it, but only the first press (repeatCount 0)
                    // acts; the repeats are still consumed.
                    if (event.nativeKeyEvent.repeatCount == 0) {
                        // ── Detectar si se presionó "Ver más" ─────────────────────────────────
                        // El botón va a partir del índice limit, tras los resultados de la página.
                        val hasMore = SearchRows.hasSeeAll(limit, count, enabled)
                        // With limit 20, any selectedIndex of 20 or more counts as the see-more
                        // entry whenever hasSeeAll is true.
                        val isSeeMore = hasMore && selectedIndex >= limit

                        if (isSeeMore) {
                            onLoadMore()
                        } else {
                            // getOrNull skips the callback when selectedIndex has no matching
                            // result.
                            results.getOrNull(selectedIndex)?.let { result ->
                                onResultSelected(result)
                            }
                        }
                    }
                    true
                }
                else -> false
            }
            return consumed
        }
        return false
    }

}

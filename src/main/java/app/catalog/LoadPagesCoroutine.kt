package app.catalog

import androidx.compose.foundation.lazy.LazyListState
import kotlin.math.abs

class LoadPagesCoroutine(
    private val state: LazyListState,
    val pageIndex: Int,
    private val variant: Int,
) {
    suspend fun run() {
        // La variante 1 no admite índices negativos.
        val target = if (variant == 1 && pageIndex < 0) 0 else pageIndex
        loadInternal(target)
    }

    private suspend fun loadInternal(index: Int) {
        // Destinos a dos elementos o menos del primero visible se alcanzan con
        // animación; los más lejanos, de un salto.
        val isNear = abs(state.firstVisibleItemIndex - index) <= 2

        // With item 10 first visible, targets 8 to 12 animate and target 13 jumps.
        if (isNear) state.animateScrollToItem(index) else state.scrollToItem(index)
    }
}

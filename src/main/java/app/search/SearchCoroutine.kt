/*
 * Runs one of three suspend steps chosen by phase: snapping a grid to the start of a nine-item
 * row, loading a search detail from the view model's cache DAO, or an animated list scroll to
 * position. The secondary constructor always selects the animated scroll.
 */
package app.search

import com.dorvivik.core.network.cache.DetalleDeBusqueda
import com.dorvivik.feature.search.SearchViewModel

class SearchCoroutine(
    private val position: Int,
    private val phase: Int,
    private val first: Any?,
    private val second: Any?,
) : suspend (Any?) -> Any? {

    constructor(listState: x.v_2, position: Int) : this(position, 2, null, listState)

    override suspend fun invoke(p1: Any?): Any? = when (phase) {
        0 -> scrollToRowStart()

        1 -> loadDetail()

        else -> animateScroll(p1)
    }

    private suspend fun scrollToRowStart(): Any {
        val contenidoProgreso = first as List<*>
        // An empty list skips the scroll; otherwise position 23 targets index 18.
        if (contenidoProgreso.isNotEmpty()) {
            val gridState = second as y.t_2
            // Rounds the position down to a multiple of 9.
            val canonicalIndex = position / 9 * 9
            y.t_2.i(gridState, canonicalIndex)
        }
        return Unit
    }

    private suspend fun loadDetail(): DetalleDeBusqueda? {
        val viewModel = second as SearchViewModel
        val contentType = first as String?
        val contentId = position
        // Only the exact string "series" reads a series detail; null or any other type reads a
        // movie detail.
        return if (contentType == "series") {
            viewModel.catalogCacheDao.detalleDeSerie(contentId)
        } else {
            viewModel.catalogCacheDao.detalleDePelicula(contentId)
        }
    }

    private suspend fun animateScroll(scope: Any?): Any {
        val scrollScope = scope as r.w0_2
        val listState = second as x.v_2
        val animateScope = r.m1_2(scrollScope, listState, 1)
        val density = (listState.e.value as x.p_2).i
        z.k0_2.b(animateScope, position, 100, density)
        return Unit
    }
}

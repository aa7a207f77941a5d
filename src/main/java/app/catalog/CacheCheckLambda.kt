package app.catalog

import com.dorvivik.feature.catalog.ContentDetailViewModel
import com.dorvivik.feature.search.SearchViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Comprueba que la carga responde: en modo 0 pide la ficha de la serie o de la película,
 * en modo 1 lee todas las categorías de la caché. Cualquier fallo devuelve false.
 */
internal class CacheCheckLambda private constructor(val mode: Int, val scope: CoroutineScope, val viewModel: androidx.lifecycle.b1_2, val id: Int, val kind: String?) {

    /**
     * Search checks use mode 1, with no id or kind.
     */
    constructor(scope: CoroutineScope, viewModel: SearchViewModel) : this(1, scope, viewModel, 0, null)

    /**
     * Mode 0 pairs with the detail view model, and the casts below rely on it.
     */
    constructor(scope: CoroutineScope, kind: String, viewModel: ContentDetailViewModel, id: Int) : this(0, scope, viewModel, id, kind)

    /**
     * Catching Throwable also swallows cancellation, so a cancelled check returns false.
     */
    suspend operator fun invoke(): Boolean = try {
        when (mode) {
            // Any kind but "series", null included, is loaded as a film.
            0 -> if (kind == "series") {
                (viewModel as ContentDetailViewModel).upstreamRepository.getSeriesInfo(id)
            } else {
                (viewModel as ContentDetailViewModel).upstreamRepository.getVodInfo(id)
            }
            else -> {
                // Results are discarded, and the first read that throws skips the rest.
                val search = viewModel as SearchViewModel
                search.catalogCacheDao.getAllLiveCategories()
                search.catalogCacheDao.getAllVodCategories()
                search.catalogCacheDao.getAllSeriesCategories()
            }
        }
        true
    } catch (e: Throwable) { false }
}

package app.catalog

import com.dorvivik.feature.catalog.CatalogViewModel

/** Pasa cada elemento de [searchResults] salvo [excluded] por el índice; los fallos se ignoran. */
suspend fun excludeItem(
    searchResults: List<CatalogSource>,
    excluded: CatalogSource,
    viewModel: CatalogViewModel,
    updateIndex: Boolean,
) {
    // Identity check, so an equal but distinct copy of excluded is still passed on.
    searchResults.filter { it !== excluded }.forEach { item ->
        runCatching {
            viewModel.indice.getFilteredIds(updateIndex, item)
        }
    }
}

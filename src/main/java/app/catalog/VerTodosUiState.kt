package app.catalog

// =============================================================================
//  Estado de "Ver todo" — lista completa de un catálogo con su pestaña de orden.
// =============================================================================

// Lista completa de un catálogo (fila o "Recientes").
data class VerTodosUiState(val loading: Boolean, val titulo: String?, val seccion: String?, val orden: CatalogFilter, val ids: List<Int>,
                           val items: Map<Int, CatalogItem>, val index: Int, val fromRecent: Boolean) {
}

package app.catalog

// =============================================================================
//  Estado de "Ver todo" — lista completa de un catálogo con su pestaña de orden.
// =============================================================================

// Lista completa de un catálogo (fila o "Recientes").
data class VerTodosUiState(val cargando: Boolean, val titulo: String?, val seccion: String?, val orden: CatalogFilter, val ids: List<String>,
                           val items: Map<String, Any?>, val indice: Int, val deRecientes: Boolean) {
}

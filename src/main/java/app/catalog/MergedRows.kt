package app.catalog

/** Filas fusionadas por [mergeStepLists] y la fila en la que queda el foco. */
data class MergedRows(val filaActual: Int, val filas: List<CatalogRow>)

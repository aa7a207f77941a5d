package app.catalog

/**
 * Menú de una carátula: el elemento, sus opciones, el progreso (si lo hay) y si está en recientes.
 */
data class MenuDeCaratula(
    val item: CatalogItem,
    val opciones: List<Any>,
    val progreso: String?,
    val enRecientes: Boolean,
)

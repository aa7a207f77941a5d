package app.catalog

/**
 * Menú de una carátula: el elemento, sus opciones, el progreso (si lo hay) y si está en recientes.
 */
data class CoverMenu(
    val item: CatalogItem,
    val opciones: List<MenuOption>,
    val texto: String?,
    val deRecientes: Boolean,
)

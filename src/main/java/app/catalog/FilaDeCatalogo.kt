package app.catalog

/**
 * items defaults to empty, so a row can exist holding only ids.
 */
data class FilaDeCatalogo(
    val id: String,
    val titulo: String,
    val ids: List<Int>,
    val items: List<CatalogItem> = emptyList()
)

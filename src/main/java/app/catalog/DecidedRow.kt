package app.catalog

/**
 * Holds the same key, title and ids as CatalogRow, without items.
 */
data class DecidedRow(
    val key: String,
    val title: String,
    val ids: List<Int>
)

/*
 * Holds one catalog row: its key, title, item ids and items.
 */
package app.catalog

data class CatalogRow(
    val key: String,
    val title: String,
    val ids: List<Int>,
    val items: List<CatalogItem> = emptyList()
)

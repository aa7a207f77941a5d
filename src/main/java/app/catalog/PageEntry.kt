/*
 * Holds a catalog page with its key and optional position; cacheKey pairs the key and position.
 */
package app.catalog

class PageEntry(
    val page: CatalogEntry,
    val clave: String,
    val position: Int?,
) {
    val cacheKey: Pair<String, Int?> = clave to position
}

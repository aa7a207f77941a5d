package app.catalog

/**
 * Holds the same id, titulo and ids as FilaDeCatalogo, without items.
 */
data class FilaDecidida(
    val id: String,
    val titulo: String,
    val ids: List<Int>
)

package app.catalog

/**
 * Datos de la cabecera del catálogo: la ficha, "ver todos" y el detalle. Cualquier campo
 * puede ser nulo.
 */
data class CatalogHeader(
    val ficha: CatalogItem? = null,
    val verTodos: CatalogRow? = null,
    val detalle: DetailHeader? = null,
)

package app.catalog

/**
 * Datos de la cabecera del catálogo: el ítem, "ver todos" y el detalle. Cualquier campo
 * puede ser nulo.
 */
data class CabeceraDelCatalogo(
    val item: CatalogItem? = null,
    val verTodos: CatalogRow? = null,
    val detalle: DetailHeader? = null,
)

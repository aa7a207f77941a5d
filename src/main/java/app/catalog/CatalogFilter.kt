package app.catalog

/** Orden de «Ver todos»: cada chip ordena las mismas entradas. */
enum class CatalogFilter(val label: String) {
    RECIENTES("Recientes"),
    ALFABETICO("A-Z"),
    VALORACION("Valoración"),
    ANIO("Año");

    /** Los ids de [entradas] en este orden. */
    @Suppress("UNCHECKED_CAST")
    fun filter(entradas: List<CatalogEntry>): List<Int> {
        val orden = when (this) {
            RECIENTES -> SortComparator(7)
            ALFABETICO -> SortComparator(6)
            VALORACION -> SortComparator(8)
            ANIO -> SortComparator(9)
        } as Comparator<CatalogEntry>
        return entradas.sortedWith(orden).map { it.id }
    }
}

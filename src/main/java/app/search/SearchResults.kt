package app.search

/** Resultados de búsqueda por sección. */
data class SearchResults(
    val live: Section,
    val movies: Section,
    val series: Section,
    /** True si hubo una búsqueda. */
    val buscado: Boolean,
) {
    companion object {
        /**
         * Empty sections with buscado false, meaning no search has run yet.
         */
        val EMPTY = SearchResults(Section.EMPTY, Section.EMPTY, Section.EMPTY, buscado = false)
    }
}

package app.search

/** Resultados de búsqueda por sección. */
data class Resultado(
    val channels: Section<StreamItem.Channel>,
    val movies: Section<StreamItem.MovieStream>,
    val series: Section<StreamItem.SeriesStream>,
    /** True si hubo una búsqueda. */
    val buscado: Boolean,
) {
    companion object {
        /**
         * Empty sections with buscado false, meaning no search has run yet.
         */
        val EMPTY = Resultado(Section.EMPTY, Section.EMPTY, Section.EMPTY, buscado = false)
    }
}

package app.classification

/**
 * Secciones fijas del catálogo, en el orden de prioridad del clasificador. El ordinal se guarda
 * en el índice en disco (PageCacheFile), así que el orden no cambia.
 */
enum class Section {
    ADULTO, UHD, INFANTIL, ANIMACION, DOCUMENTALES, PROGRAMAS_TV, GENEROS, OTROS;

    companion object {
        /** Secciones que quedan fuera de recientes y de la vista general: adultos y 4K. */
        val excluded: List<Section> = listOf(ADULTO, UHD)

        /** Secciones sin fila de recientes. */
        val withoutRecent: Set<Section> = excluded.toSet()

        fun findByName(name: String?): Section? = entries.firstOrNull { it.name == name }
    }
}

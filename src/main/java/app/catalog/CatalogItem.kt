package app.catalog

/**
 * Un ítem del catálogo. [watchProgress], [watchLabel] e [isFullyWatched] guardan su estado
 * de visto.
 */
data class CatalogItem(
    val id: Int,
    val name: String,
    val contentType: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val year: String?,
    val genres: List<String>,
    val rating: String?,
    val rating5: Double?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val duration: String?,
    val durationSecs: Int?,
    val containerExtension: String?,
    val tmdbId: String?,
    val tmdbLogoUrl: String?,
    val watchProgress: Float = 0f,
    val watchLabel: String = "",
    val isFullyWatched: Boolean = false,
    val enContinuar: Boolean = false,
    val guardadoAMano: Boolean = false,
    val seccion: String?,
    val tmdbCached: Boolean,
    val cambiadaEn: Long? = null,
) {
    /** Devuelve una copia con progreso, etiqueta y flags de visto, en continuar y guardado a mano actualizados. */
    fun withWatchProgress(
        progress: Float,
        label: String,
        fullyWatched: Boolean,
        continueWatching: Boolean,
        savedForLater: Boolean,
    ): CatalogItem = copy(
        watchProgress = progress, watchLabel = label, isFullyWatched = fullyWatched,
        enContinuar = continueWatching, guardadoAMano = savedForLater,
    )
}

/*
 * Identifies a piece of content by type, id and name, optionally narrowed to a season and an
 * episode.
 */
package app.util

data class Content(
    val type: ContentType,
    val id: Int,
    val name: String,
    val year: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val episodeTitle: String? = null,
) {
    /**
     * A null season or episode counts as 0, so a SERIE with season 2 and no episode gives false.
     */
    val isSerieEpisode: Boolean get() = type == ContentType.SERIE && (season ?: 0) > 0 && (episode ?: 0) > 0

    override fun toString(): String =
        "Contenido(tipo=$type, id=$id, nombre=$name, anio=$year, temporada=$season, episodio=$episode, tituloEpisodio=$episodeTitle)"
}

/*
 * Describes the episode that follows, with its stream and image data.
 */
package app.player

data class NextEpisodeInfo(
    val episodeId: Int,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String,
    val plot: String?,
    val streamUrl: String,
    val containerExtension: String?,
    val imagen: String?,
)

/**
 * A null image yields an empty URL.
 */
val NextEpisodeInfo.thumbnailUrl: String get() = imagen.orEmpty()

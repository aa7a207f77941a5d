package app.classification

/** Progreso de visionado por contenido/episodio. */
data class PlaybackProgress(
    val contentId: Int,
    val contentType: String,
    val positionMs: Long,
    val durationMs: Long,
    val completed: Boolean,
    val lastWatchedAt: Long,
    val episodeId: Int,
    val seasonNumber: Int,
    val episodeNumber: Int,
)

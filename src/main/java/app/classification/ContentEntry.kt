package app.classification

/** Una entrada: qué contenido es, su orden, su progreso (null si no hay) y si está guardado. */
data class ContentEntry(
    val contentId: Int,
    val contentType: String,
    val orden: Long,
    val progreso: PlaybackProgress?,
    val guardado: Boolean,
) {
    /** Etiqueta breve del progreso: "T2·E5" en series con temporada, vacía en los demás casos. */
    fun progressLabel(): String {
        val p = progreso ?: return ""
        // Non-series entries and season 0 give an empty label.
        return if (contentType == "series" && p.seasonNumber > 0) {
            "T${p.seasonNumber}·E${p.episodeNumber}"
        } else {
            ""
        }
    }

    /** Fracción vista para la barra de progreso. */
    fun progressFraction(): Float {
        val pr = progreso ?: return 0f
        // A completed entry shows no bar, and durationMs <= 0 avoids dividing by zero. 30000 of
        // 120000 ms gives 0.25.
        return if (pr.durationMs <= 0 || pr.completed) 0f
        else (pr.positionMs.toFloat() / pr.durationMs.toFloat()).coerceIn(0f, 1f)
    }
}

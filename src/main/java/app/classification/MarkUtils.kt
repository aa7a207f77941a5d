/*
 * Turns playback history, saved items and the seen and new-series sets into a MarksState, then
 * reads the marks for one cover from such a state. Both sides key content as "category:id" through
 * buildKey, and categoryOf folds every type string into "vod" or "series", so lookups match
 * whatever spelling the source used. statusOf only reads the state it is given, such as the one
 * buildState returns.
 */
package app.classification

object MarkUtils {

    /**
     * A missing progress entry counts as 0, and stored values are clamped to 0..1. Saved wins over
     * started: a key in both sets gives ROJO.
     */
    fun statusOf(state: MarksState, categoria: String, contentId: Int): CoverMarks {
        val key = buildKey(contentId, categoria)
        val resume = (state.progress[key] ?: 0f).coerceIn(0f, 1f)
        val isSeries = categoryOf(categoria) == "series"
        // A new mark only applies to series, so a vod id that is also in newSeries is never new.
        val isNew = isSeries && contentId in state.newSeries
        val mark = when {
            key in state.saved -> MarkColor.ROJO
            key in state.started -> MarkColor.BLANCO
            else -> MarkColor.NINGUNO
        }
        // A cover counts as seen only when it is not new, has no resume progress, and its key is
        // in seen. Any positive progress hides the seen mark.
        val isSeen = !isNew && resume <= 0f && key in state.seen
        return CoverMarks(mark, isNew, isSeen, resume)
    }

    fun buildState(
        history: List<PlaybackProgress>,
        saved: List<SavedItem>,
        hidden: Set<String>,
        seen: Set<String>,
        newSeries: Set<Int>,
        seenChanges: Map<String, Long>,
        changesSince: Long,
    ): MarksState {
        val started = HashSet<String>()
        val progress = HashMap<String, Float>()
        // Each pass handles one normalized category, so "tv" rows are processed with "series"
        // rows.
        listOf("vod", "series").forEach { category ->
            val rows = history.filter { categoryOf(it.contentType) == category }
            // Hidden entries such as "vod:12" give id 12 for the vod pass; entries whose suffix is
            // not an integer are dropped.
            val hiddenIds = hidden
                .filter { it.startsWith("$category:") }
                .mapNotNull { it.substringAfter(':').toIntOrNull() }
                .toSet()
            // Rows are passed with contentType rewritten to the normalized category. Every element
            // the call yields is added to started under this category's key.
            android.support.v4.media.session.c_2.M(
                category,
                rows.map { it.copy(contentType = category) },
                emptyList(),
                hiddenIds,
            ).forEach { started.add(buildKey(it, category)) }
            // For each content id, only the most recently watched row sets the progress. Example:
            // position 30000 of 120000 ms, not completed, gives 0.25.
            rows.groupBy { it.contentId }.forEach { (contentId, items) ->
                val bestEntry = items.maxBy { it.lastWatchedAt }
                val resume = if (bestEntry.durationMs > 0 && !bestEntry.completed) {
                    (bestEntry.positionMs.toFloat() / bestEntry.durationMs).coerceIn(0f, 1f)
                } else {
                    0f
                }
                // Completed entries and entries without a duration give 0, and those are left out
                // of progress.
                if (resume > 0f) progress[buildKey(contentId, category)] = resume
            }
        }
        // Saved keys go through buildKey, so a saved type of "serie" and a history type of
        // "series" give the same key.
        val savedKeys = saved.map { buildKey(it.contentId, it.contentType) }.toSet()
        return MarksState(savedKeys, started, progress, seen, newSeries, seenChanges, changesSince)
    }

    fun categoryOf(value: String): String = when (value.trim().lowercase()) {
        "series", "serie", "series_tv", "tv" -> "series"
        else -> "vod"
    }

    fun buildKey(contentId: Int, category: String): String = "${categoryOf(category)}:$contentId"

    val topLeft = Placement.ARRIBA_IZQUIERDA
    val aboveBar = Placement.ENCIMA_DE_LA_BARRA
    val topRight = Placement.ARRIBA_DERECHA
    val bottom = Placement.ABAJO
}

/*
 * Chooses a subtitle track from a setting code and a track list. selectTrack finds the forced
 * track and the first non-forced Spanish track, then picks one of them based on the setting.
 * Spanish detection is done by isSpanishTrack.
 */
package app.settings2

object TrackSelector {

    // Track selection helpers

    val preferredCodes = setOf("es", "original")

    val fallbackCodes = setOf("no", "es", "si_hay")

    fun selectTrack(ajuste: String, pistas: List<SubtitleTrack>): Selection {
        // forcedIndex is -1 when no track has the forced flag or a label containing "forced" or
        // "forzad".
        val forcedIndex = pistas.indexOfFirst { t ->
            t.forced || t.label?.lowercase()?.let { l -> l.contains("forced") || l.contains("forzad") } == true
        }
        val firstSpanishIndex = pistas.indices.firstOrNull { idx -> isSpanishTrack(pistas[idx]) && idx != forcedIndex }
        // Take the list [forced, English, Spanish]. "es" and "si_hay" choose 2, and any other code
        // chooses the forced track at 0. Without the Spanish track, "es" falls back to 0 and
        // "si_hay" chooses 1.
        return when (ajuste) {
            "es" -> {
                val effective = firstSpanishIndex ?: forcedIndex
                if (effective >= 0) IndexSelection(effective) else NoSubtitleChoice
            }
            "si_hay" -> {
                val idx = firstSpanishIndex
                val effective = when {
                    idx != null -> idx
                    else -> pistas.indices.firstOrNull { it != forcedIndex } ?: forcedIndex
                }
                if (effective >= 0) IndexSelection(effective) else NoSubtitleChoice
            }
            else -> {
                if (forcedIndex >= 0) IndexSelection(forcedIndex) else NoSubtitleChoice
            }
        }
    }

    /**
     * Unlike selectTrack, this can return a forced Spanish track. Any setting other than "es"
     * returns null.
     */
    fun findSpanishTrackIndex(ajuste: String, pistas: ArrayList<SubtitleTrack>): Int? {
        if (ajuste == "es") {
            val idx = pistas.indexOfFirst { isSpanishTrack(it) }
            if (idx >= 0) return idx
        }
        return null
    }

    fun isSpanishTrack(p: SubtitleTrack): Boolean {
        // A null language or label never matches. The language must equal a token or start with
        // "es-", while labels match by substring.
        val lang = p.language?.lowercase()?.orEmpty().orEmpty()
        val label = p.label?.lowercase()?.orEmpty().orEmpty()
        val spanishToken = setOf("spa", "es", "esp", "spanish", "es-es", "es-419")
        return lang in spanishToken || lang.startsWith("es-") ||
               label.contains("español") || label.contains("espanol") || label.contains("spanish") ||
               label.contains("castellano") || label.contains("latino")
    }
}

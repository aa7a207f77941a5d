package app.player

import java.util.Locale

/** Etiquetas de pistas de audio. */
object AudioTrackLabels {

    /**
     * Used both to name languages in Spanish and to pick the uppercase form of the first letter.
     */
    val spanishLocale = Locale("es", "ES")

    /**
     * Etiqueta de una pista de audio: el nombre del **idioma** en español ("Español",
     * "Japonés", …). Si el idioma no se resuelve, cae al nombre de pista ya depurado y
     * por último a "Pista N".
     */
    fun displayLanguageName(index: Int, language: String?, fallbackName: String?): String {
        val spanish = spanishLocale
        val code = language?.trim()?.lowercase().orEmpty()
        // Sin código (vacío) o con "und" (indefinido) no hay idioma que nombrar; se quita
        // la región del código antes de resolverlo.
        if (code.isNotBlank() && code != "und") {
            // Only the base language is kept, so "pt-BR" and "pt_BR" both resolve as "pt".
            val iso = code.substringBefore('-').substringBefore('_')
            val languageName = runCatching { Locale(iso).getDisplayLanguage(spanish) }.getOrNull()
            // Locale returns the code itself when it has no name for it, so a result equal to the
            // code counts as unresolved.
            if (!languageName.isNullOrBlank() && !languageName.equals(iso, ignoreCase = true)) {
                // Solo la primera letra pasa a mayúscula de título; el resto se deja como está.
                val head = languageName[0].uppercase(spanish); val capitalized =
                    if (head.length > 1) (if (languageName[0] == '\u0149') head else head[0] + head.substring(1).lowercase(Locale.ROOT))
                    else languageName[0].uppercase(Locale.ROOT).let { up -> if (head == up) languageName[0].titlecase() else head }
                return capitalized + languageName.substring(1)
            }
        }
        // Sin idioma válido se usa el nombre de la pista: el texto entre corchetes si lo hay,
        // "Track N" → "Pista N", y los idiomas conocidos en inglés se traducen a español.
        fallbackName?.trim()?.takeIf { it.isNotBlank() }?.let { raw ->
            val tag = Regex("\\[([^\\]]+)\\]").find(raw)?.groupValues?.get(1)?.trim()
                ?.takeIf { it.isNotBlank() } ?: raw.trim()
            // Matched against the bracket text when there is one, so "Audio [Track 2]" gives
            // "Pista 2".
            Regex("^Track\\s+(\\d+)$", RegexOption.IGNORE_CASE).find(tag)?.let { return "Pista ${it.groupValues[1]}" }
            return when (tag.lowercase()) {
                "spanish", "castilian" -> "Español"; "english" -> "Inglés"; "french" -> "Francés"
                "german" -> "Alemán"; "japanese" -> "Japonés"; "catalan" -> "Catalán"
                "portuguese" -> "Portugués"; "italian" -> "Italiano"
                else -> tag
            }
        }
        // Último recurso: "Pista N", numerada desde 1.
        return "Pista ${index + 1}"
    }

    /**
     * Si hay al menos dos pistas, alguna marcada y exactamente una sin marcar, devuelve el
     * índice de esa única pista sin marcar; en otro caso, un conjunto vacío.
     */
    fun findSoleUnselected(selected: ArrayList<Boolean>): Set<Int> {
        // Example: [true, false, true] gives {1}. [false, false] gives an empty set because
        // nothing is selected.
        if (selected.size < 2) return emptySet()
        val unselected = selected.indices.filter { !selected[it] }
        val hasSelected = selected.any { it }
        return if (hasSelected && unselected.size == 1) unselected.toSet() else emptySet()
    }

    /** ¿Este rol de pista de subtítulo es "forzado"? (falso para los normales). Función pura. */
    fun isForcedSubtitle(role: String?, isForced: Boolean): Boolean =
        isForced || role?.lowercase()?.contains("forced") == true || role?.lowercase()?.contains("forzad") == true

    /**
     * Evita nombres repetidos: a las pistas que comparten nombre y detail con otra se les
     * añade al detalle su etiqueta de [labels] si ninguna de esas pistas la repite, o si no
     * "Pista N" según su posición.
     */
    fun disambiguateLabels(tracks: ArrayList<PistaEnPantalla>, labels: List<String?>): List<PistaEnPantalla> {
        // A null detail counts as a value, so two tracks with the same name and no detail are
        // duplicates.
        val duplicated = tracks.groupBy { it.nombre to it.detalle }.filterValues { it.size > 1 }.keys
        // Returns the same list instance when no name repeats.
        if (duplicated.isEmpty()) return tracks
        return tracks.mapIndexed { index, track ->
            if ((track.nombre to track.detalle) !in duplicated) return@mapIndexed track
            val siblings = tracks.indices.filter { tracks[it].nombre == track.nombre && tracks[it].detalle == track.detalle }
            val siblingLabels = siblings.map { labels.getOrNull(it) }
            // La etiqueta propia solo sirve si ninguna de las pistas iguales la repite.
            val tabLabel = labels.getOrNull(index)?.takeIf { tab -> siblingLabels.count { it == tab } == 1 }
            // N is the position in the whole list plus one, not the position within the group.
            val detail = tabLabel ?: "Pista ${index + 1}"
            // A null detail is dropped, leaving only the new label; otherwise the result reads
            // "old · new".
            track.copy(detalle = listOfNotNull(track.detalle, detail).joinToString(" · "))
        }
    }
}

/*
 * Flags text as adult when its lowercased, accent-stripped form contains any keyword as a
 * substring. The genre helper applies the same check to each split genre, and the batch helper
 * checks each pair's second value and returns the distinct first values that match.
 */
package app.searchhistory

import java.text.Normalizer

object AdultContentFilter {

    val adultKeywords = listOf(
        "xxx",
        "adult",
        "adulto",
        "adultos",
        "+18",
        "18+",
        "porn",
        "porno",
        "pornografia",
        "erotic",
        "erotico",
        "erotica",
        "sexo",
        "hentai",
        "uncensored",
        "sin censura",
        "para adultos",
        "for adults",
        "solo adultos",
        "onlyfans",
        "playboy"
    )

    val diacriticsPattern = "\\p{M}+".toRegex()

    fun isAdultText(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        val normalized = normalizeText(text)
        // The match is by substring, not whole word, so "adult" also matches inside "adultos" or
        // longer words.
        return adultKeywords.any { normalized.contains(it) }
    }

    fun containsAdultTerm(text: String?): Boolean = isAdultText(text)

    /** True si alguno de los géneros de la lista (separados por , / | ;) es de adultos. */
    fun hasAdultGenre(genres: String?): Boolean =
        genres?.split(',', '/', '|', ';')?.any { isAdultText(it) } == true

    fun collectAdultTitles(items: ArrayList<Pair<String, String?>>): Set<String> {
        return items
            .filter { (_, text) -> isAdultText(text) }
            .map { it.first }
            .toSet()
    }

    // Lowercases the text and strips diacritics only when non-ASCII characters are present.
    fun normalizeText(text: String): String {
        val lower = text.lowercase()
        val hasDiacritics = lower.any { it.code > 127 }
        if (!hasDiacritics) return lower
        val normalizedForm = Normalizer.normalize(lower, Normalizer.Form.NFD)
        // "erótico" decomposes to "o" plus a combining accent, which this removes, giving
        // "erotico" to match the keyword list.
        return normalizedForm.replace(diacriticsPattern, "")
    }
}

/*
 * Normalizes search queries, splits them into terms and holds a list of blocked terms.
 */
package app.search

import app.searchhistory.AdultContentFilter

object SearchQueryUtils {
    fun normalizeQuery(query: String): String {
        return AdultContentFilter.normalizeText(query).trim()
    }

    /**
     * Terms shorter than two characters are dropped, so "a b cd" gives only "cd".
     */
    fun splitTerms(consultaNormalizada: String): List<String> {
        return consultaNormalizada
            .split(whitespaceRegex)
            .filter { it.length >= 2 }
    }

    private val whitespaceRegex = Regex("\\s+")
    val blockedTerms =
        listOf(
            "xxx",
            "adult",
            "18+",
            "porn",
            "adultos",
            "erotic",
            "+18",
        )
}

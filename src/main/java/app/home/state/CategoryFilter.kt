package app.home.state

import app.searchhistory.AdultContentFilter
import com.dorvivik.core.model.UpstreamCategory

/**
 * Helpers for filtering content categories.
 */
object CategoryFilter {

    val kidsKeywords = listOf(
        "kids", "infantil", "niños", "cartoon", "disney",
        "animation", "animación", "anime", "familia", "family"
    )

    /** Returns the ids of the categories that are adult or whose name
     * contains none of the kids keywords. */
    fun nonKidsCategoryIds(categories: List<UpstreamCategory>): Set<String> {
        return categories
            .filter {
                // Keywords are lowercase and matched as substrings of the lowercased name, so
                // "Disney Junior" matches. Duplicate ids collapse in the set.
                AdultContentFilter.containsAdultTerm(it.categoryName) ||
                !kidsKeywords.any { kw -> it.categoryName.lowercase().contains(kw) }
            }
            .map { it.categoryId }
            .toSet()
    }
}

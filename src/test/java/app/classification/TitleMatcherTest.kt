/*
 * Checks how TitleMatcher pairs old and new copies of a title and keeps one copy for each group.
 */
package app.classification

import org.junit.Assert.assertEquals
import org.junit.Test

class TitleMatcherTest {
    @Test fun copiesPairByNormalizedTitleAndCompatibleYearLatestWins() {
        val old = listOf(Copy(1, "Café (1999)"), Copy(2, "Dune", 2021), Copy(3, "!!!"))
        val new = listOf(Copy(10, "cafe", null, 5), Copy(11, "CAFÉ [1999]", null, 9), Copy(12, "Dune (1984)"), Copy(13, "(2000)"))
        // cafe and CAFÉ [1999] both normalise to match Café (1999), and 11 wins with 9 over 5;
        // Dune (1984) clashes with 2021, and the titles with no letters pair with nothing.
        assertEquals(mapOf(1 to 11), TitleMatcher.pairCopies(old, new))
    }

    @Test fun bestCopyIsWatchedThenUnmarkedThenNewest() {
        data class E(val key: String, val id: Int, val added: Long)
        fun pick(list: List<E>, watched: Set<Int> = emptySet(), marked: Set<Int> = emptySet()) =
            TitleMatcher.pickBest(list, { it.key to null }, { it.id }, { it.added }, { it in watched }, { it in marked }).map { it.id }
        val group = listOf(E("a", 1, 5), E("a", 2, 9), E("a", 3, 1), E("b", 4, 0), E("", 5, 0), E("", 6, 0))
        // Group a keeps id 2, added last, and each empty-keyed item is kept on its own.
        assertEquals(listOf(2, 4, 5, 6), pick(group))
        // A watched copy beats newer ones.
        assertEquals(listOf(3, 4, 5, 6), pick(group, watched = setOf(3)))
        // A marked copy is passed over for the newest unmarked one: 1 at 5 over 3 at 1.
        assertEquals(listOf(1, 4, 5, 6), pick(group, marked = setOf(2)))
    }
}

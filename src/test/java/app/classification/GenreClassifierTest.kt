/*
 * Checks the priority order of GenreClassifier's section rules, which genres and year a genre
 * section keeps, and how splitGenres turns a raw genre string into normalised names.
 */
package app.classification

import org.junit.Assert.assertEquals
import org.junit.Test

class GenreClassifierTest {
    @Test fun firstMatchingRuleWinsInPriorityOrder() {
        // Adult beats everything, 4K beats children, children beat animation.
        assertEquals(Section.ADULTO, GenreClassifier.classify("Animación", "Cine +18", "X", null).section)
        assertEquals(Section.UHD, GenreClassifier.classify("Infantil", "Peliculas 4K", "X", null).section)
        // Animación with Familia counts as children's.
        assertEquals(Section.INFANTIL, GenreClassifier.classify("Animación, Familia", null, "X", null).section)
        // Without Familia, Animación stays in the animation section.
        assertEquals(Section.ANIMACION, GenreClassifier.classify("Animación, Terror", null, "X", null).section)
        // The English Documentary is recognised as documentaries.
        assertEquals(Section.DOCUMENTALES, GenreClassifier.classify("Documentary", null, "X", null).section)
        // With a null genre the section still comes from the second argument's text.
        assertEquals(Section.PROGRAMAS_TV, GenreClassifier.classify(null, "Programas de television", "X", null).section)
    }

    @Test fun genreSectionKeepsTwoRealGenresAndOthersHasNone() {
        val c = GenreClassifier.classify("Drama, Comedy, Crime", null, "Title (1999)", "2004-02-01")
        // Of three genres only the first two are kept, Comedy mapped to Comedia, and the year is
        // taken from the 2004 date rather than the 1999 in the name.
        assertEquals(Classification(Section.GENEROS, listOf("Drama", "Comedia"), 2004), c)
        // Only format genres, or none allowed, leave the title in OTROS with its name's year.
        assertEquals(Classification(Section.OTROS, emptyList(), 1999), GenreClassifier.classify("Familia", "", "T (1999)", null))
        // With an allowed set holding only Comedia, Drama is dropped and the title falls to OTROS.
        assertEquals(Section.OTROS, GenreClassifier.classify("Drama", null, "T", null, setOf("Comedia")).section)
    }

    @Test fun splitGenresMapsAliasesAndCombinedGenres() {
        // Action & Adventure splits into two genres, aliases map to Spanish names, the repeated
        // action is dropped, and the unrecognised drama & foo stays whole, only capitalised.
        assertEquals(listOf("Acción", "Aventura", "Comedia", "Drama & foo"),
            GenreClassifier.splitGenres("Action & Adventure, action / comedia| drama & foo"))
    }
}

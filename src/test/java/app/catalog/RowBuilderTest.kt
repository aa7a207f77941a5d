/*
 * Checks the rows RowBuilder derives from catalogue entries, continue and recent ids and a tab,
 * and how many tiles each row shows.
 */
package app.catalog

import app.classification.Section
import catalogo.Pestana
import org.junit.Assert.assertEquals
import org.junit.Test

class RowBuilderTest {
    private fun entry(id: Int, name: String, vararg genres: String) =
        CatalogEntry(id, name, genres.toList(), Section.GENEROS, 0, null, null)

    @Test fun continueAndRecentFirstThenGenresByLabelThenOthers() {
        val rows = RowBuilder.buildRows(
            listOf(entry(1, "b", "Drama"), entry(2, "a", "Comedia", "Drama"), entry(3, "c")), listOf(7), listOf(8), Pestana.TODO)
        // Continue and recent rows lead, genre rows follow sorted by label under a g: key, and
        // entry 3, with no genre, lands in otros.
        assertEquals(listOf("seguir", "recientes", "g:Comedia", "g:Drama", "otros"), rows.map { it.key })
        // In the Drama row entry 2, named a, comes before entry 1, named b.
        assertEquals(listOf(2, 1), rows[3].ids)
    }

    @Test fun adultTabIsOneRowAndKidsGenresNeedTenTitles() {
        // On the adult tab all entries, with or without genres, form one adultos row, and the
        // continue and recent ids 7 and 8 are left out.
        assertEquals(listOf(DecidedRow("adultos", "Adultos", listOf(2, 1))),
            RowBuilder.buildRows(listOf(entry(1, "b", "X"), entry(2, "a")), listOf(7), listOf(8), Pestana.ADULTO))
        val kids = (1..10).map { entry(it, "n$it", "Aventura") } + entry(11, "z", "Misterio")
        // On the kids tab Aventura, with ten titles, gets its own row, while Misterio, with one,
        // falls into otros.
        assertEquals(listOf("g:Aventura", "otros"), RowBuilder.buildRows(kids, emptyList(), emptyList(), Pestana.INFANTIL).map { it.key })
        // A genre row caps 25 tiles at 20; seguir shows all 25.
        assertEquals(20, RowBuilder.visibleCount(25, "g:x"))
        assertEquals(25, RowBuilder.visibleCount(25, "seguir"))
    }
}

/*
 * Tests of live TV's pure rules, with no app or device: how the category list is ordered and
 * renamed, how a stored string of channel ids is read back, and how guide programmes are trimmed,
 * looked up and labelled against a given time.
 */
package app.livetv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LiveTvRulesTest {
    @Test fun categoriesAreTidiedAdultOnesFirstAndRecentsLast() {
        val tidy = formatCategories(
            arrayListOf("1" to "| FUTBOL DE ESPN hd", "2" to "XXX Adultos", "3" to "|-|"),
            includeRecents = true,
        )
        // The adult category moves ahead of the others, and the recents entry is appended last
        // only because includeRecents is true.
        assertEquals(listOf("2", "1", "3", "__recientes__"), tidy.map { it.id })
        assertEquals("Futbol de ESPN Hd", tidy[1].nombre)
        // A name of nothing but punctuation is kept as given.
        assertEquals("|-|", tidy[2].nombre)
        assertEquals(listOf(true, false, false, false), tidy.map { it.esAdultos })
        assertEquals(true, tidy.last().esRecientes)
    }

    @Test fun savedChannelIdsKeepPositiveDistinctNumbersUpToTwenty() {
        // Blanks are trimmed, and "x", 0, -4 and the repeated 3 are dropped, leaving 3 and 7 in
        // their first order.
        assertEquals(listOf(3, 7), ChannelIdParser.parseChannelIds(" 3, x,0,-4,7,3"))
        assertEquals(20, ChannelIdParser.parseChannelIds((1..30).joinToString(",")).size)
        assertEquals(emptyList<Int>(), ChannelIdParser.parseChannelIds(null))
    }

    @Test fun guideProgrammesAreTrimmedAndLabelledAgainstNow() {
        val a = EpgProgram("A", 1_000L, 5_000L, null, null)
        val b = EpgProgram("B", 3_000L, 8_000L, "Drama, Bélico | +12\nsinopsis", null)
        val zero = EpgProgram("Z", 9_000L, 9_000L, null, null)
        val trimmed = ProgramUtils.trimOverlaps(arrayListOf(b, zero, a))
        // A is cut to end where B starts (5,000 becomes 3,000), Z's zero-length slot is dropped,
        // and the list comes out ordered by start.
        assertEquals(listOf(1_000L to 3_000L, 3_000L to 8_000L), trimmed.map { it.inicio to it.fin })
        assertEquals("B", ProgramUtils.findProgramAt(trimmed, 3_000L)?.titulo)
        // A programme's end is exclusive, so nothing is on at 8,000.
        assertNull(ProgramUtils.findProgramAt(trimmed, 8_000L))
        // 7,959 is 41 before B's end and reads 1 MIN, while 2,939 is 61 before its start and reads
        // 2 MIN.
        assertEquals("QUEDAN 1 MIN", ProgramUtils.countdownLabel(b, 7_959L))
        assertEquals("YA EMITIDO", ProgramUtils.countdownLabel(b, 8_000L))
        assertEquals("EMPIEZA EN 2 MIN", ProgramUtils.countdownLabel(b, 2_939L))
        // Only the part before " | " on the first line is kept.
        assertEquals("Drama, Bélico", ProgramUtils.categoriesText(b))
    }
}

/*
 * Checks which history and saved items make up the continue list, their order and progress, and
 * which cover mark each title gets from its progress, saved and seen state.
 */
package app.classification

import android.support.v4.media.session.c_2
import org.junit.Assert.assertEquals
import org.junit.Test

class ContinueSelectionTest {
    /**
     * Every record sits at 30 000 of 120 000, so only the id, time, completed flag and type vary
     * between them.
     */
    private fun progress(id: Int, at: Long, completed: Boolean = false, type: String = "vod") =
        PlaybackProgress(id, type, 30_000, 120_000, completed, at, 0, 0, 0)

    @Test fun startedAndSavedLessHiddenAndFinishedNewestFirst() {
        val history = listOf(progress(1, 10), progress(2, 30), progress(3, 50, completed = true), progress(4, 60))
        val saved = listOf(SavedItem(5, 40, "vod"), SavedItem(9, 99, "series"))
        val entries = c_2.v("vod", history, saved, setOf(4)) { true }
        // Id 3 is completed and id 4 is in the given set, so both drop out; the series item 9 does
        // not appear under vod; the rest come newest first: 5 at 40, 2 at 30, 1 at 10.
        assertEquals(listOf(5, 2, 1), entries.map { it.contentId })
        // 30 000 out of 120 000 gives 0.25.
        assertEquals(0.25f, entries.last().progressFraction())
        assertEquals(setOf(1, 2, 5), c_2.M("vod", history, saved, setOf(4)))
    }

    @Test fun coverMarksPreferSavedAndHideSeenWhileInProgress() {
        val state = MarkUtils.buildState(listOf(progress(1, 10)), listOf(SavedItem(2, 5, "vod")), emptySet(),
            setOf("vod:1", "vod:3"), emptySet(), emptyMap(), 0)
        // vod:1 is both in progress and in the seen set: it gets the white mark with its 0.25, and
        // its seen flag stays off.
        assertEquals(CoverMarks(MarkColor.BLANCO, false, false, 0.25f), MarkUtils.statusOf(state, "vod", 1))
        assertEquals(CoverMarks(MarkColor.ROJO, false, false, 0f), MarkUtils.statusOf(state, "vod", 2))
        // vod:3 is only seen, so it has no colour and its third flag is set.
        assertEquals(CoverMarks(MarkColor.NINGUNO, false, true, 0f), MarkUtils.statusOf(state, "vod", 3))
    }
}

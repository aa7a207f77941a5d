package app.searchhistory

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The search history the app stores: a repeated query moves to the end with its new casing, 20 at most; remove and clear. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchHistoryRepositoryTest {
    private val history = SearchHistoryRepository(ApplicationProvider.getApplicationContext(), Gson())

    private fun queries() = runBlocking { history.historyFlow.first() }.map { it.query }

    @Test
    fun aRepeatedQueryMovesToTheEndAndOnlyTheNewestTwentyStay() = runBlocking {
        history.clearHistory()
        (1..21).forEach { history.addQuery("q$it") }
        history.addQuery("Q5")
        assertEquals(20, queries().size)
        assertEquals(listOf("q2", "q3", "q4", "q6"), queries().take(4))
        assertEquals("Q5", queries().last())
        history.removeQuery("q21")
        assertEquals(listOf("q20", "Q5"), queries().takeLast(2))
        history.clearHistory()
        assertEquals(emptyList<String>(), queries())
    }
}

package app.searchhistory

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdultContentFilterTest {
    @Test fun flagsAccentedAndEmbeddedKeywordsButNotBlankText() {
        assertTrue(AdultContentFilter.isAdultText("Cine ERÓTICO de madrugada"))
        assertTrue(AdultContentFilter.isAdultText("Canales +18"))
        assertFalse(AdultContentFilter.isAdultText("Noticias 24h"))
        assertFalse(AdultContentFilter.isAdultText("   "))
        assertFalse(AdultContentFilter.isAdultText(null))
    }

    @Test fun collectsTheKeysOfFlaggedItemsOnce() {
        val items = arrayListOf<Pair<String, String?>>("a" to "XXX", "b" to "Deportes", "a" to "porno")
        assertEquals(setOf("a"), AdultContentFilter.collectAdultTitles(items))
    }
}

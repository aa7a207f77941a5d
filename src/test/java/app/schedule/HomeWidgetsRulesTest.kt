package app.schedule

import androidx.test.core.app.ApplicationProvider
import app.home.state.HomeTitleItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeWidgetsRulesTest {
    @Test fun savedCoverComesBackWithBlanksAsNullAndTheSeriesFlag() {
        val store = PortadaStore(ApplicationProvider.getApplicationContext())
        assertNull(store.load())
        val serie = HomeTitleItem(7, "series", "Serie", null, "f.jpg", null, null, "2024", listOf("Drama"), null, 45)
        store.save(serie)
        assertEquals(serie to true, store.load())
        store.save(serie.copy(type = "movie"))
        assertEquals(false, store.load()?.second)
        store.prefs.edit().putString("siguiente", "{no es json").commit()
        assertNull(store.load())
    }

    @Test fun livePrevailsAsPrimarySectionAndTheFirstFiveStartAtTheTop() {
        assertEquals(ActivationStatus.EN_DIRECTO, Sections.pickPrimary(listOf(ActivationStatus.SEGUIR, ActivationStatus.EN_DIRECTO)))
        assertEquals(ActivationStatus.SEGUIR, Sections.pickPrimary(listOf(ActivationStatus.FRANJA, ActivationStatus.SEGUIR)))
        assertEquals(ActivationStatus.ACCESOS, Sections.pickPrimary(listOf(ActivationStatus.ACTUALIZACION)))
        assertEquals(0, Sections.sanitizeIndex(ActivationStatus.EN_DIRECTO, 5))
        assertEquals(5, Sections.sanitizeIndex(ActivationStatus.SEGUIR, 5))
        assertEquals(0, Sections.sanitizeIndex(ActivationStatus.PARA_HOY, -3))
    }
}

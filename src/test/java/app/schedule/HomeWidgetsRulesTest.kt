package app.schedule

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.test.core.app.ApplicationProvider
import app.changelog.AppVersion
import app.home.state.HomeTitleItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@OptIn(ExperimentalTestApi::class)
class HomeWidgetsRulesTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun whatsNewShowsTheVersionsPointsAndItsButtonsRunTheirActions() {
        val hechos = mutableListOf<String>()
        val version = AppVersion("2.4", null, "", listOf(releases.ReleaseNoteEntry("Guía más rápida", "", "La guía carga antes")))
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            ScheduleUtils.showWhatsNew(version, { hechos += "empezar" }, { hechos += "todas" })
        }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Versión 2.4 instalada").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("La guía carga antes").assertExists()
        for (texto in listOf("Ver todas las novedades", "Empezar")) {
            compose.onNodeWithText(texto).requestFocus()
            compose.onNodeWithText(texto).performKeyInput { pressKey(Key.DirectionCenter) }
            compose.waitForIdle()
        }
        assertEquals(listOf("todas", "empezar"), hechos)
    }

    @Test fun expiryLabelUnlimitedWinsAndABlankOrBadInstantGivesNone() {
        assertEquals("ILIMITADO", DateFormats.formatExpiry("basura", true))
        assertEquals("EXPIRA 3 MAR", DateFormats.formatExpiry("2027-03-03T12:00:00Z", false))
        assertNull(DateFormats.formatExpiry(" ", false))
        assertNull(DateFormats.formatExpiry("basura", false))
        assertEquals("MIÉ 16 DIC · 09:05", DateFormats.formatDateTime(java.time.LocalDateTime.of(2026, 12, 16, 9, 5)))
        // The guide's current programme: a programme ending exactly now is over, the next one is on.
        val programas = listOf(Broadcast2("A", 0, 100), Broadcast2("B", 100, 200))
        assertEquals("B", ScheduleUtils.findAt(programas, 100)?.titulo)
        assertNull(ScheduleUtils.findAt(programas, 200))
    }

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

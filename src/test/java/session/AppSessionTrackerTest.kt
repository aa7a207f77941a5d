/*
 * Writes the open-session marker file by hand and checks AppSessionTracker.checkPreviousSession. A
 * leftover marker is reported as an unclean close once, and the marker is deleted with its record
 * kept. A first run's marker only 10 s old is deleted without a report. putBack clears the
 * tracker's static fields and the file so nothing leaks into the next test.
 */
package session

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The open-session marker: a session that did not close is reported once; a fresh install's quick close is not. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = android.app.Application::class)
class AppSessionTrackerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val marker = File(context.filesDir, "etv_sesion_abierta")

    @After fun putBack() {
        AppSessionTracker.sessionFile = null
        AppSessionTracker.previousSessionRecord = null
        marker.delete()
    }

    @Test fun aMarkerLeftBehindIsAnUncleanCloseReportedOnce() {
        val started = System.currentTimeMillis() - 600_000L
        // Pipe-separated fields: the fifth is the start in ms, ten minutes back, and the sixth is
        // the step that stepFromRecord later returns.
        marker.writeText("inicio|reposo|800|con_pantalla|$started|catalogo:50|700|120")

        assertTrue(AppSessionTracker.checkPreviousSession(context))
        assertFalse(marker.exists())
        assertEquals("catalogo:50", AppSessionTracker.stepFromRecord(AppSessionTracker.previousSessionRecord))
        // The first check deleted the marker, so a second check has nothing to report.
        assertFalse(AppSessionTracker.checkPreviousSession(context))
    }

    @Test fun aFirstRunThatEndsWithin45SecondsIsTheInstallNotAnUncleanClose() {
        val started = System.currentTimeMillis() - 10_000L
        // A ninth field "primera" and a start 10 s back mark a first run that closed quickly; the
        // marker is still removed.
        marker.writeText("inicio|reposo|800|con_pantalla|$started|nada|-1|-1|primera")

        assertFalse(AppSessionTracker.checkPreviousSession(context))
        assertFalse(marker.exists())
    }
}

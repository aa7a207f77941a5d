/*
 * Checks that InactivityMonitor warns one minute before the stored timeout and expires at it, and
 * that restart() begins a full countdown again. The monitor reads the timeout from
 * UserSettingsRepository and schedules its wait on the main looper, which the test advances with
 * Robolectric's paused-looper clock instead of real time.
 */
package inactivity

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.settings2.UserSettingsRepository
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = android.app.Application::class)
class InactivityMonitorTest {
    private val looper = shadowOf(Looper.getMainLooper())

    /** Runs the main looper until the countdown has read the setting and scheduled its wait. */
    private fun untilCountdownWaits() {
        // Polls up to 500 times, 5 ms apart, about 2.5 s in all, since the setting is read before
        // anything is scheduled; a zero next task time means no wait is queued yet.
        repeat(500) {
            looper.idle()
            if (looper.nextScheduledTaskTime.toMillis() > 0L) return
            Thread.sleep(5)
        }
    }

    @Test fun warnsAMinuteBeforeTheSetTimeoutThenExpiresAndAKeyStartsOver() {
        val settings = UserSettingsRepository(ApplicationProvider.getApplicationContext())
        // With 60 the warning comes at minute 59: 58 minutes still reads Active, one more gives
        // Warning.
        runBlocking { settings.setInactivityTimeout(60) }
        val monitor = InactivityMonitor(settings)

        monitor.restart()
        untilCountdownWaits()
        looper.idleFor(Duration.ofMinutes(58))
        assertEquals(InactivityStatus.Active, monitor.state.value)
        looper.idleFor(Duration.ofMinutes(1))
        assertEquals(InactivityStatus.Warning, monitor.state.value)

        // A key during the warning (MainActivity restarts the monitor) runs the full timeout again.
        monitor.restart()
        assertEquals(InactivityStatus.Active, monitor.state.value)
        untilCountdownWaits()
        looper.idleFor(Duration.ofMinutes(58))
        assertEquals(InactivityStatus.Active, monitor.state.value)
        // After the restart, 58 minutes plus 2 reaches the full 60, so the state goes straight to
        // Expired.
        looper.idleFor(Duration.ofMinutes(2))
        assertEquals(InactivityStatus.Expired, monitor.state.value)
    }
}

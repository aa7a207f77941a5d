/*
 * Checks CrashAlarm.onCrash, which takes the time since start and returns an action paired with a
 * streak count. Crashes soon after start grow the streak and relaunch; the third in a row turns
 * safe mode on and stores it in preferences; a crash once safe mode is on gets NADA.
 */
package crash

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.boot.CrashAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CrashAlarmTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun aLoopOfCrashesAtStartTurnsSafeModeOnAndACrashInSafeModeIsLeftToTheSystem() {
        assertEquals(CrashAction.RELANZAR to 1, CrashAlarm.onCrash(context, 2_000L, 1L))
        // A crash long after the start breaks the streak.
        assertEquals(CrashAction.RELANZAR to 0, CrashAlarm.onCrash(context, 600_000L, 2L))
        CrashAlarm.onCrash(context, 1_000L, 3L)
        CrashAlarm.onCrash(context, 1_000L, 4L)
        assertEquals(CrashAction.MODO_SEGURO to 3, CrashAlarm.onCrash(context, 1_000L, 5L))
        assertTrue(context.getSharedPreferences("etv_modo_seguro", 0).getBoolean("activo", false))
        assertEquals(CrashAction.NADA, CrashAlarm.onCrash(context, 1_000L, 6L).first)
    }
}

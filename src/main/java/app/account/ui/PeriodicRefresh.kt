package app.account.ui

import android.os.SystemClock
import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

internal suspend fun periodicRefresh(state: MutableLongState) {
    while (true) {
        val realtime = SystemClock.elapsedRealtime()
        state.longValue = realtime
        // Wake up just after the next whole second of the stored time
        val remainder = state.longValue % 1_000
        // If the stored time is 2_340, remainder is 340 and the delay is 665 ms.
        val delayToNextTick = (1_000 - remainder) + 5
        delay(delayToNextTick)
    }
}

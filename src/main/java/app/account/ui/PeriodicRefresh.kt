package app.account.ui

import android.os.SystemClock
import kotlinx.coroutines.delay

internal suspend fun periodicRefresh(state: k0.k1_2) {
    while (true) {
        val realtime = SystemClock.elapsedRealtime()
        state.h(realtime)
        // Wake up just after the next whole second of the stored time
        val remainder = state.g() % 1_000
        // If g() returns 2_340, remainder is 340 and the delay is 665 ms.
        val delayToNextTick = (1_000 - remainder) + 5
        delay(delayToNextTick)
    }
}

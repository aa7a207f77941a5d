/*
 * Startup probe helpers: when enabled, gate receives the elapsed-realtime mark taken before a 400
 * ms wait; when disabled, it is set to null at once.
 */
package app.player

import android.os.SystemClock
import k0.d1_2
import kotlinx.coroutines.delay
import t2.f_2

internal suspend fun awaitStartupProbe(enabled: Boolean, gate: d1_2<Long?>) {
    if (!enabled) {
        gate.value = null
        return
    }
    val t0 = SystemClock.elapsedRealtime()
    delay(400)
    gate.value = t0
}

/**
 * When enabled, t0 goes in the first argument and 0 in the second; when disabled, the two are
 * swapped.
 */
internal suspend fun probeStartup(enabled: Boolean, start: f_2, t0: Long) {
    if (!enabled) {
        start.d.a(0L, t0)
        return
    }
    start.d.a(t0, 0L)
}

package monitor

import app.boot.FirstBootGate

/** How long background work waits at the start: until the first-boot window after an update ends. */
object WorkDelay {
    /** Told when the delay changes. */
    @Volatile
    var onChange: ((Any?) -> Any?)? = null

    fun currentDelayMs(): Long =
        ((FirstBootGate.firstBootUntil.value ?: 0L) - System.currentTimeMillis()).coerceAtLeast(0L)
}

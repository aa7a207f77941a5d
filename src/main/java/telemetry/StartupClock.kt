package telemetry

/** When the first activity of this process was created (elapsedRealtime). */
object StartupClock {
    @Volatile
    var started = false

    @Volatile
    var startedAt = 0L
}

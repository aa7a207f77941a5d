package app.diagnostics

/** When the last "tunnel skipped in background" count was sent (elapsedRealtime; 0 = never). */
object ReportThrottle {
    @Volatile var lastBackgroundSkipAt: Long = 0L
}

package app.sync

/**
 * The guide's refresh pipeline (EpgSyncer.syncFlow): a first load at the start, then a renewal each
 * time a refresh is asked for (the tunnel came up, the session is ready), with the requests that
 * arrive close together folded into one. After each pass the guide's stats are sent.
 */
class SyncFlow(
    /**
     * Suspends until the next refresh request (EpgSyncer.refreshChannel), folding in those that
     * follow it within [DEBOUNCE_MS].
     */
    private val nextRequest: suspend () -> Unit,
    /** Syncs the line's credentials and renews the guide if it is due (EpgSyncer.syncAndRenew). */
    private val syncAndRenew: suspend () -> Any?,
    /** The clock, in epoch milliseconds. */
    private val clock: () -> Any?,
    /** Renews the guide if due, within the given milliseconds (EpgSyncer.tickConLimite). */
    private val renewWithin: suspend (Long) -> Unit,
    /** Suspends until the app may reach its servers (FlowWaiter.awaitReady). */
    private val awaitReady: suspend () -> Unit,
    /** Records a telemetry action. */
    private val log: (Any?) -> Any?,
    /** Sends the guide's age and coverage, given the time in milliseconds (EpgSyncer.refreshGuideStats). */
    private val guideStats: suspend (Long) -> Unit,
) {
    private fun now() = clock() as Long

    /** The first load: the credentials, the guide if due, then its stats. */
    suspend fun load() {
        awaitReady()
        val start = now()
        val result = runCatching { syncAndRenew() }
        // renovarSiToca's answer: true done or not due, null another download was running, false failed.
        val outcome = when {
            result.isFailure || result.getOrNull() == false -> "fallo"
            result.getOrNull() == null -> "en_curso"
            else -> "ok"
        }
        log("guia:carga:" + outcome + ":" + (now() - start) + "ms")
        guideStats(now())
    }

    /** Serves the refresh requests, one pass for each burst of them, for as long as it runs. */
    suspend fun run() {
        while (true) {
            nextRequest()
            awaitReady()
            renewWithin(LIMIT_MS)
            guideStats(now())
        }
    }

    companion object {
        const val DEBOUNCE_MS = 5_000L
        const val LIMIT_MS = 10 * 60_000L
    }
}

/*
 * Reads the current WorkInfo list for one unique work name once, with an optional two-second
 * limit.
 */
package com.dorvivik.app

import androidx.work.WorkManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

class UniqueWorkObserver(
    private val workManager: WorkManager,
    private val workName: String
) {
    suspend fun collectWorkInfos() = workManager.getWorkInfosForUniqueWorkFlow(workName).first()

    /**
     * If the first emission takes over 2000 ms, withTimeout throws TimeoutCancellationException to
     * the caller.
     */
    suspend fun collectWorkInfosWithTimeout() = withTimeout(2_000) {
        collectWorkInfos()
    }
}

/*
 * Runs one broadcast fetch as a WorkManager job. The job retries only when the tunnel is down or
 * the fetch fails with an IOException. Any other failure, including an error thrown by the fetch,
 * is logged and reported as success, so WorkManager does not schedule the job again.
 */
package com.dorvivik.app

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dorvivik.core.network.panel.broadcasts.BroadcastRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.io.IOException
import tunnel.TunnelMonitor as FeatureFlags

class BroadcastCheckWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface WorkerEntryPoint {
        fun broadcastRepository(): BroadcastRepository
    }

    override suspend fun doWork(): Result {
        if (!FeatureFlags.checkTunnelNow()) return Result.retry()
        val repository = EntryPointAccessors.fromApplication(
            applicationContext,
            WorkerEntryPoint::class.java
        ).broadcastRepository()

        return try {
            // fetchNow returns a Kotlin Result, and only its IOException failures retry; every
            // other failure ends the run as success.
            repository.fetchNow().fold(
                onSuccess = {
                    Result.success()
                },
                onFailure = { throwable ->
                    if (throwable is IOException) {
                        Log.w("ETV_BROADCAST", "Worker network failure, retry: ${throwable.message}")
                        Result.retry()
                    } else {
                        Log.w("ETV_BROADCAST", "Worker non-retryable failure: ${throwable.message}")
                        Result.success()
                    }
                }
            )
        } catch (t: Throwable) {
            // Reached when fetchNow throws instead of returning a failed Result; this path also
            // ends with success rather than retry.
            Log.e("ETV_BROADCAST", "Worker unexpected error", t)
            Result.success()
        }
    }
}

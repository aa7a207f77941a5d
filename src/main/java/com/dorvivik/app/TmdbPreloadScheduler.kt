/*
 * Queues the TMDB preload as WorkManager work that waits for a connected network, unless
 * ShutdownHooks defers the request.
 */
package com.dorvivik.app

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.boot.ShutdownHooks
import app.flow.TmdbPreloadLauncher

/**
 * Encola la precarga de TMDB como trabajo único con red, salvo que la petición
 * quede aplazada.
 */
class TmdbPreloadScheduler(val context: Context) : TmdbPreloadLauncher {
    override fun precargar() {
        // When register returns true the request is deferred: the lambda it keeps calls precargar
        // again, and nothing is queued now.
        if (ShutdownHooks.INSTANCE.register { precargar() }) return

        val constraints = Constraints(
            requiredNetworkType = NetworkType.CONNECTED,
            requiresBatteryNotLow = false,
        )
        val request = OneTimeWorkRequestBuilder<TmdbPreloadWorker>()
            .setConstraints(constraints)
            .build()
        // The fixed name with REPLACE leaves at most one preload queued, because a new request
        // cancels and replaces an earlier one.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "tmdb_preload_after_sync",
                ExistingWorkPolicy.REPLACE,
                request,
            )
    }
}

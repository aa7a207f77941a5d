/*
 * Fills in missing video durations in the catalog cache as a background job. It first converts up
 * to 5000 stored text durations into seconds without using the network. It then repeatedly asks
 * TmdbService for the runtime of entries that have a tmdbId but no duration, and stores -1 when
 * none is found. Every network step first checks FeatureFlags.checkTunnelNow().
 */
package com.dorvivik.app

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.tmdb.TmdbService
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import tunnel.TunnelMonitor as FeatureFlags

class DurationFixWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * The constructor only takes what WorkManager passes in, so the DAO and TmdbService are
     * fetched from the app's singleton Hilt component through this entry point.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface WorkerEntryPoint {
        fun cacheDao(): CatalogCacheDao
        fun tmdbService(): TmdbService
    }

    override suspend fun doWork(): Result {
        // If this check fails, no work is done and retry() lets WorkManager schedule the job again
        // later.
        if (!FeatureFlags.checkTunnelNow()) return Result.retry()
        val entryPoint = EntryPointAccessors.fromApplication(
            applicationContext, WorkerEntryPoint::class.java
        )
        val cacheDao = entryPoint.cacheDao()
        val tmdbService = entryPoint.tmdbService()

        try {
            // Paso 1: Parsear duraciones "37:47" (rápido, sin red)
            val vodsWithDuration: List<VodCacheEntity> = cacheDao.getVodsWithDurationStringOnly(5000)
            for (vod in vodsWithDuration) {
                // Checking isStopped on each row means a cancelled job leaves the remaining rows
                // for a later run.
                if (isStopped) break
                val seconds = parseDuration(vod.duration)
                // A null result (text that cannot be parsed) or a value of zero or less leaves the
                // row unchanged.
                if (seconds != null && seconds > 0) {
                    cacheDao.updateVodDuration(vod.vodId, seconds)
                }
            }

            // Paso 2: Descargar duraciones desde TMDb para los que tienen tmdbId pero no duración
            while (!isStopped && FeatureFlags.checkTunnelNow()) {
                val vodsSinDuracion = cacheDao.getVodsWithTmdbButNoDuration()
                if (!tmdbService.hayTmdb() || vodsSinDuracion.isEmpty()) break
                for (vod in vodsSinDuracion) {
                    if (isStopped || !FeatureFlags.checkTunnelNow()) break
                    // Rows without a tmdbId are skipped and not updated.
                    val tmdbId = vod.tmdbId ?: continue
                    try {
                        val details = tmdbService.getMovieDetails(tmdbId)
                        val runtimeMinutes = details?.runtime
                        if (runtimeMinutes != null && runtimeMinutes > 0) {
                            // The runtime is in minutes, so 95 becomes 5700 seconds.
                            cacheDao.updateVodDuration(vod.vodId, runtimeMinutes * 60)
                        } else {
                            cacheDao.updateVodDuration(vod.vodId, -1)
                        }
                        // The 150 ms pause only follows a request that did not throw.
                        kotlinx.coroutines.delay(150)
                    } catch (e: Exception) {
                        // Marcar como -1 (sin duración)
                        cacheDao.updateVodDuration(vod.vodId, -1)
                    }
                }
            }

            return Result.success()
        } catch (e: Exception) {
            Log.e("ETV_DURATION", "Worker error: ${e.message}")
            return Result.retry()
        }
    }

    companion object {
        // "MM:SS" o "H:MM:SS" → segundos totales
        fun parseDuration(str: String?): Int? {
            if (str.isNullOrBlank()) return null
            val parts = str.split(":")
            return try {
                when (parts.size) {
                    2 -> Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])
                    3 -> Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2])
                    else -> null
                }
            } catch (_: Exception) {
                null
            }
        }
    }
}

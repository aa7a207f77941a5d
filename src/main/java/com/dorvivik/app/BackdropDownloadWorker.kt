/*
 * Fills in detail metadata for catalog VOD entries that are not cached yet, running as a
 * WorkManager coroutine job. doWork pulls its dependencies through a Hilt entry point. Before any
 * request it needs a reachable tunnel, stored credentials and a restored upstream session. It then
 * walks the uncached batch one item at a time, pausing while playback is active and pacing
 * requests at one per second.
 */
package com.dorvivik.app

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.devicekey.UpstreamConfigLoader
import app.vpn.BooleanControl
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.delay
import tunnel.TunnelMonitor as FeatureFlags

/**
 * BackdropDownloadWorker — background task that fills uncached VOD entries of the
 * catalog cache with their detail metadata (backdrop, cover, plot, cast, ...).
 */
class BackdropDownloadWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * The worker constructor takes only a Context and parameters, so dependencies are read from
     * this singleton-scoped entry point instead of being injected.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface WorkerEntryPoint {
        fun cacheDao(): CatalogCacheDao
        fun upstreamRepository(): UpstreamRepository
        fun credentialsProvider(): UpstreamConfigLoader
        fun playbackActivityStore(): BooleanControl
    }

    override suspend fun doWork(): Result {
        // Tunnel check
        if (!FeatureFlags.checkTunnelNow()) return Result.retry()

        val entryPoint = EntryPointAccessors.fromApplication(
            applicationContext,
            WorkerEntryPoint::class.java
        )
        val dao = entryPoint.cacheDao()
        val upstream = entryPoint.upstreamRepository()
        // The loaded triple is read as username, password and server URL; a null result makes the
        // run retry later instead of failing.
        val creds = entryPoint.credentialsProvider().loadUpstreamConfig() ?: run {
            Log.w("BackdropWorker", "No credentials \u2014 aborting")
            return Result.retry()
        }

        // Restore the upstream session before requesting VOD info
        try {
            // Missing parts of the triple become empty strings, and any exception while restoring
            // the session asks WorkManager to retry the whole run.
            upstream.ensureSession(
                UpstreamCredentials(
                    serverUrl = creds.third.orEmpty(),
                    username = creds.first.orEmpty(),
                    password = creds.second.orEmpty()
                )
            )
        } catch (e: Exception) {
            Log.e("BackdropWorker", "Session restore failed: ${e.message}")
            return Result.retry()
        }

        val playbackActivity = entryPoint.playbackActivityStore()

        // VOD detail metadata for entries not cached yet
        val uncached = dao.getUncachedVod(300)
        var ok = 0
        // The loop ends early if the worker was stopped, the tunnel dropped, or playback outlasted
        // the wait limit; the run still returns success, and the remaining items are not updated.
        for (item in uncached) {
            if (isStopped) {
                break
            }
            if (!FeatureFlags.checkTunnelNow()) {
                break
            }
            if (!waitWhilePlaying(playbackActivity)) {
                break
            }
            try {
                val info = upstream.getVodInfo(item.vodId)
                val details = info.info
                // Prefers the numeric seconds field and otherwise parses the text, so "01:30:15"
                // gives 3600 + 1800 + 15 = 5415.
                val duration = details?.durationSecs ?: parseDurationSecs(details?.duration)
                dao.updateVodDetail(
                    vodId = item.vodId,
                    backdropUrl = details?.backdropPath?.firstOrNull(),
                    movieImage = details?.movieImage,
                    genre = details?.genre,
                    plot = details?.plot,
                    castVal = details?.cast,
                    director = details?.director,
                    releaseDate = details?.releaseDate,
                    duration = details?.duration,
                    durationSecs = duration,
                    rating = details?.rating,
                    tmdbId = details?.tmdbId
                )
                ok++
            } catch (e: Exception) {
                // A failed item is only logged; the loop moves on and still waits the full second
                // below.
                Log.w("BackdropWorker", "Failed VOD ${item.vodId}: ${e.message}")
            }

            // Rate limit: one VOD info request per second.
            kotlinx.coroutines.delay(1000)
        }

        return Result.success()
    }

    companion object {
        /** Parses "mm:ss" or "hh:mm:ss" into seconds; null if blank or malformed. */
        fun parseDurationSecs(duration: String?): Int? {
            if (duration.isNullOrBlank()) return null
            val parts = duration.split(":")
            return try {
                // Three parts are read as h:m:s and two as m:s, so "45:10" gives 45*60 + 10 =
                // 2710; any other part count, or a non-numeric part that throws, yields null.
                if (parts.size == 3) parts[0].toInt() * 3600 + parts[1].toInt() * 60 + parts[2].toInt()
                else if (parts.size == 2) parts[0].toInt() * 60 + parts[1].toInt()
                else null
            } catch (_: Exception) { null }
        }
    }

    /** Waits while playback is active; false if stopped or after 5 minutes of waiting. */
    suspend fun waitWhilePlaying(
        playbackActivityStore: BooleanControl
    ): Boolean {
        var waited = 0L
        // Polls the playback flag every 5 seconds, and after 60 polls waited reaches 300000 ms and
        // the method gives up; it returns true at once when nothing is playing.
        while (playbackActivityStore.publicFlow.value) {
            if (isStopped || waited >= 300_000) {
                return false
            }
            delay(5_000)
            waited += 5_000
        }
        return true
    }
}

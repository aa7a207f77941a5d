package com.dorvivik.app

import android.content.Context
import android.os.SystemClock
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.boot.AppContextHolder
import com.dorvivik.core.network.tmdb.LogoYFondoDeTmdb
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.TimeUnit
import tunnel.TunnelMonitor

/** What TmdbPreloadWorker's pieces take from the app: its preferences' name and its graph. */
object AppContainer {
    const val PREFS = "tmdb_precarga"

    /** The graph's TMDB bindings, through the application that DorviVikApp put in [AppContextHolder]. */
    fun grafo(): TmdbPreloadWorker.TmdbPreloadEntryPoint =
        EntryPointAccessors.fromApplication(AppContextHolder.context!!, TmdbPreloadWorker.TmdbPreloadEntryPoint::class.java)
}

/**
 * The TMDB preload's work of one cycle: the one-time review of doubtful logos, then bounded batches
 * of the films and series that TMDB has not been asked about yet (or whose retry is due), each
 * title asked once for its logo, backdrop and credits. It stops when none is left, the cycle's time
 * is up or the tunnel drops.
 */
class ChillarEngine {
    /** The size of each batch done; empty when there was nothing to do. */
    suspend fun chillar(): List<Int> {
        val grafo = AppContainer.grafo()
        val dao = grafo.cacheDao()
        val tmdb = grafo.tmdbService()
        val tandas = ArrayList<Int>()
        if (!tmdb.hayTmdb()) return tandas
        grafo.repasoDeLogos().repasarUnaVez()
        val logos = LogoYFondoDeTmdb(dao, tmdb)
        val hasta = SystemClock.elapsedRealtime() + CICLO_MS
        while (tandas.size < MAX_TANDAS && SystemClock.elapsedRealtime() < hasta) {
            val ahora = System.currentTimeMillis() / 1000
            val peliculas = dao.getVodsParaTmdb(ahora).take(TANDA)
            val series = dao.getSeriesParaTmdb(ahora).take(TANDA - peliculas.size)
            if (peliculas.isEmpty() && series.isEmpty()) break
            for (vod in peliculas) {
                if (!TunnelMonitor.checkTunnelNow()) return tandas
                // A failed ask still counts as an attempt: the worker's rearm schedules its retry.
                runCatching { logos.dePelicula(vod.vodId, vod.name) }
                dao.empezarReintentoTmdbVod(vod.vodId)
            }
            for (serie in series) {
                if (!TunnelMonitor.checkTunnelNow()) return tandas
                runCatching { logos.deSerie(serie.seriesId, serie.name) }
                dao.empezarReintentoTmdbSerie(serie.seriesId)
            }
            tandas += peliculas.size + series.size
        }
        return tandas
    }

    companion object {
        const val TANDA = 40
        const val MAX_TANDAS = 10
        const val CICLO_MS = 8 * 60_000L
    }
}

/**
 * Chains the TMDB preload's cycles: after a cycle that found work ([cicloTerminado] with true), the
 * next one runs [PAUSA_MS] after [finMs] (the cycle's end, in elapsed realtime), after the running
 * one on the same unique work; a cycle with nothing to do ends the chain.
 */
class ProgramadorChillarTv(private val context: Context, private val finMs: Long) {
    fun cicloTerminado(quedaTrabajo: Boolean) {
        if (!quedaTrabajo) return
        val espera = (finMs + PAUSA_MS - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
        val request = OneTimeWorkRequestBuilder<TmdbPreloadWorker>()
            .setConstraints(Constraints(requiredNetworkType = NetworkType.CONNECTED))
            .setInitialDelay(espera, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(NOMBRE, ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }

    companion object {
        const val NOMBRE = "tmdb_preload_after_sync"
        const val PAUSA_MS = 60_000L
    }
}

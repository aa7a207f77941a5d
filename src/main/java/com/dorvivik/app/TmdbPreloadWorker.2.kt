package com.dorvivik.app

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.tmdb.ReintentosDeLogos
import com.dorvivik.core.network.tmdb.RepasoDeLogosTmdb
import com.dorvivik.core.network.tmdb.TmdbService
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import app.telemetry.Telemetry
import util.StringUtils

class TmdbPreloadWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        private const val TAG = "ETV_TMDB_WORKER"
        private const val RECOVERY_LOGO_FLAG_KEY: String = "recuperacion_logos_2026_10_07"
    }

    /**
     * This Hilt entry point lets code without constructor injection fetch these singleton
     * bindings.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface TmdbPreloadEntryPoint {
        fun tmdbService(): TmdbService
        fun cacheDao(): CatalogCacheDao
        fun repasoDeLogos(): RepasoDeLogosTmdb
    }

    /**
     * Vuelve a poner en cola, una sola vez, los logos de películas y series
     * que quedaron sin logo, y deja marcada la recuperación como hecha.
     *
     * @param dao caché del catálogo.
     * @param prefs preferencias donde se guarda la marca de recuperación.
     */
    suspend fun recoverMissingLogos(dao: CatalogCacheDao, prefs: android.content.SharedPreferences) {
        if (!ReintentosDeLogos.tocaRecuperar(
                prefs.getBoolean(RECOVERY_LOGO_FLAG_KEY, false),
            )
        ) {
            return
        }

        // Seconds since the epoch, not milliseconds.
        val ahora = System.currentTimeMillis() / 1000
        // Two days in seconds: 2 × 24 × 60 × 60 = 172800. It is in the same unit as ahora.
        val umbral = 2 * 24 * 60 * 60L

        // The "done" flag is saved only after both queries return. If either one throws, the flag
        // stays false and recovery runs again next time.
        val pelisFaltantes = dao.recuperarLogosTmdbVod(ahora, umbral)
        val seriesFaltantes = dao.recuperarLogosTmdbSerie(ahora, umbral)

        // Marca como hecho para no repetir nunca más
        prefs.edit().putBoolean(RECOVERY_LOGO_FLAG_KEY, true).apply()

        Log.w(TAG, "Recuperación de logos: $pelisFaltantes películas y $seriesFaltantes series sin logo, a reintentar")
        // Un fallo de telemetría no debe interrumpir la recuperación
        runCatching {
            Telemetry.logAction(StringUtils.truncate(64, "tmdb:recuperacion:p=$pelisFaltantes:s=$seriesFaltantes"))
        }
    }

}

package com.dorvivik.app

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dorvivik.core.network.cache.CatalogCacheDao
import app.telemetry.Telemetry
import com.dorvivik.core.network.tmdb.ReintentosDeLogos
import com.dorvivik.core.network.tmdb.RepasoDeLogosTmdb
import com.dorvivik.core.network.tmdb.TmdbService
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Worker de programacion periodica. Mantiene el cache de posters y la biblioteca
 * serie->episodios frescos: encadena tandas acotadas y se re-encola solo mientras
 * quede trabajo pendiente.
 *
 * Interrumpible y a media no pierde nada: el catalogo y los caches persisten en
 * disco, asi que la siguiente corrida retoma donde quedo.
 */
class TmdbPreloadWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val dao = EntryPointAccessors.fromApplication(applicationContext, TmdbPreloadEntryPoint::class.java).cacheDao()
        val engine = ChillarEngine()

        rearmRetries(dao)
        recoverMissingLogos(dao, applicationContext.getSharedPreferences(AppContainer.PREFS, Context.MODE_PRIVATE))

        val tandas = engine.chillar()
        logCatalogCounts(dao, applicationContext.getSharedPreferences(AppContainer.PREFS, Context.MODE_PRIVATE))
        // An empty batch list tells the scheduler no work was left this cycle.
        ProgramadorChillarTv(applicationContext, SystemClock.elapsedRealtime()).cicloTerminado(tandas.isNotEmpty())
        // Always reports success, so WorkManager's own retry and backoff never apply; rescheduling
        // goes through ProgramadorChillarTv instead.
        return Result.success()
    }

    /**
     * Rearma los reintentos de TMDB de peliculas y de series con las cuatro
     * esperas de [ReintentosDeLogos], tomando como referencia el instante actual
     * en segundos.
     */
    suspend fun rearmRetries(dao: CatalogCacheDao) {
        val esperas = com.dorvivik.core.network.tmdb.ReintentosDeLogos.ESPERAS_S
        // Epoch seconds, the same unit as the ESPERAS_S delays.
        val ahora = System.currentTimeMillis() / 1000
        // ESPERAS_S must hold at least four entries, or indexing throws.
        dao.rearmarReintentosTmdbVod(
            ahora,
            esperas[0].toLong(), esperas[1].toLong(), esperas[2].toLong(), esperas[3].toLong()
        )
        dao.rearmarReintentosTmdbSerie(
            ahora,
            esperas[0].toLong(), esperas[1].toLong(), esperas[2].toLong(), esperas[3].toLong()
        )
    }

    /**
     * Deja una linea visible del estado del catalogo en cada ciclo. Cuando toca
     * el recuento, guarda el instante y envia ademas la linea al registro.
     */
    suspend fun logCatalogCounts(dao: CatalogCacheDao, prefs: android.content.SharedPreferences) {
        val ahora = System.currentTimeMillis()
        val vodConLogo = dao.contarVodConLogo()
        val peliculas = dao.getVodCount()
        val seriesConLogo = dao.contarSeriesConLogo()
        val series = dao.getSeriesCount()
        val vodSinMirar = dao.contarVodSinMirarTmdb()
        val vodConReintento = dao.contarVodConReintentoTmdb()

        val linea = com.dorvivik.core.network.tmdb.ReintentosDeLogos.lineaDelRecuento(
            vodConLogo, peliculas, seriesConLogo, series,
            vodSinMirar, vodConReintento
        )
        // Logged every cycle, whether or not the count is due.
        Log.w("ETV_TMDB_WORKER", linea)

        val ultimo = prefs.getLong("recuento_ms", 0L)
        if (!com.dorvivik.core.network.tmdb.ReintentosDeLogos.tocaElRecuento(ultimo, ahora)) return

        // The instant is saved before sending, so a failed send is not repeated until the next due
        // count.
        prefs.edit().putLong("recuento_ms", ahora).apply()
        // A telemetry failure is swallowed so it cannot fail the worker.
        runCatching { Telemetry.logAction(linea) }
    }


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
            Telemetry.logAction("tmdb:recuperacion:p=$pelisFaltantes:s=$seriesFaltantes".take(64))
        }
    }
}

package com.dorvivik.core.network

import android.content.Context
import android.util.Log
import com.dorvivik.core.network.cache.CatalogCacheDao
import dagger.hilt.android.qualifiers.ApplicationContext
import epg.LoadPhase
import app.telemetry.Telemetry
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tareas en segundo plano:
 * - Sincronizar EPG (just-in-time, ventana futura garantizada)
 * - Limpiar datos viejos
 */
@Singleton
class BackgroundSyncManager @Inject constructor(
    private val catalogRepo: CatalogRepository,
    private val epgRepository: EpgRepository,
    private val wolRepo: WolRepository,
    private val dao: CatalogCacheDao,
    @ApplicationContext private val context: Context,
) {

    /** Texto de un recuento; un valor negativo indica fallo. */
    private fun cuenta(n: Int): String {
        // Zero still prints as "0"; only negatives mean failure.
        if (n < 0) {
            return "FALL\u00d3"
        }
        return n.toString()
    }

    /**
     * Sincroniza EPG garantizando ventana de datos futuros.
     * Si la cobertura futura no basta, fuerza re-sync completa.
     */
    private suspend fun syncEpg(): Int {
        return try {
            // 1. Limpiar datos pasados (>2h antiguos)
            val cutoffSecs = System.currentTimeMillis() / 1000 - 2 * 3600
            // The cutoff is 7200 seconds before now: at 100000 it is 92800. Cleaning runs before
            // counting, so both reads see the pruned table.
            dao.cleanOldEpg(cutoffSecs)

            // 2. Contar datos futuros restantes
            val nowSecs = System.currentTimeMillis() / 1000
            val futureCount = dao.countFutureEpg(nowSecs).toInt()
            // Medición de la guía; el resultado no se usa
            epgRepository.medir()
            val maxEnd = dao.ultimoFinDeLaGuia()

            // 3. Just-in-time: full sync si la cobertura futura no basta
            if (LoadPhase.needsFullSync(futureCount, maxEnd, nowSecs)) {
                // Progress callbacks are ignored.
                epgRepository.fullSync { _, _ -> }
                // Recount with a fresh clock reading, since the full sync takes time; this count
                // is returned, not the earlier one.
                dao.countFutureEpg(System.currentTimeMillis() / 1000).toInt()
            } else {
                futureCount
            }
        } catch (e: Exception) {
            Log.e("BackgroundSync", "EPG sync failed: ${e.message}")
            // Any exception returns -1, which cuenta shows as the failure text.
            Telemetry.logError("sync.epg", e.message)
            -1
        }
    }

}

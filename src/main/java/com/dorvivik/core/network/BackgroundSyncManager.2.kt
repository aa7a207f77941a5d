package com.dorvivik.core.network

import android.util.Log
import androidx.datastore.preferences.core.edit
import com.dorvivik.core.network.cache.CatalogCacheDao
import app.classification.ConcurrencyGate
import app.settings2.SaveBufferSettings
import app.settings2.UserSettings
import app.settings2.UserSettingsRepository
import app.telemetry.Telemetry
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Background synchronisation of the local catalogue cache.
 */
@Singleton
class BackgroundSyncManager @Inject constructor(
    private val dao: CatalogCacheDao,
    private val userSettings: UserSettings,
) {
    companion object {
        private const val TAG = "BackgroundSync"
    }

    private suspend fun cederACine() {
        // Waits at the concurrency gate; the result is how long this work yielded.
        val waitedMs = ConcurrencyGate.awaitDefault()
        // Logs only when the gate actually delayed this work.
        if (waitedMs > 0) Log.d(TAG, "La comparación cede el paso a Cine: ${waitedMs} ms")
    }

    /**
     * Local census: read the real counts straight from Room and store them in the
     * user settings DataStore. Also audits for an empty catalogue.
     */
    private suspend fun censarCatalogo(huboFallo: Boolean) {
        // Any failure while counting, saving or logging is caught here, so a failed census never
        // propagates to the caller.
        try {
            val live = dao.getLiveStreamCount()
            val vod = dao.getVodCount()
            val series = dao.getSeriesCount()
            // The category total is only logged, not saved with the counts.
            val cats = dao.getLiveCategoryCount() + dao.getVodCategoryCount() + dao.getSeriesCategoryCount()
            // TELEMETRY: census snapshot.
            Telemetry.logAction("catalogo:canales=$live,peliculas=$vod,series=$series,cats=$cats")
            (userSettings as UserSettingsRepository).dataStore().edit(
                SaveBufferSettings(live, vod, series, huboFallo),
            )
            // The empty audit checks only the three stream counts; categories may still exist, so
            // their total goes into the error for diagnosis.
            if (live == 0 && vod == 0 && series == 0) {
                Log.e(TAG, "CATALOGO VACIO tras sincronizar: categorias=" + cats)
                Telemetry.logError("catalogo.vacio", "canales=0,peliculas=0,series=0,cats=$cats")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Censo failed: ${e.message}")
            // TELEMETRY: census failure.
            Telemetry.logError("sync.censo", e.javaClass.simpleName)
        }
    }
}

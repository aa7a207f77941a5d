/*
 * Deletes data left by older versions: the tmdb_images folder, through ImageCacheManager, and the
 * home_prefs and preload_prefs DataStore files. Each of the three steps is wrapped separately, so
 * a failure is logged and the remaining steps still run.
 */
package com.dorvivik.app

import android.content.Context
import android.util.Log
import java.io.File

class LegacyCachePurger(
    private val appContext: Context,
    private val imageCache: ImageCacheManager,
) {
    fun purgeLegacyData() {
        runCatching { imageCache.purgeLegacyImageCache() }
            .onFailure { Log.w("ETV_LEGACY_PURGE", "purga de tmdb_images falló: ${it.message}") }
        runCatching { deletePreferencesFiles("home_prefs") }
            .onFailure { Log.w("ETV_LEGACY_PURGE", "purga de home_prefs falló: ${it.message}") }
        runCatching { deletePreferencesFiles("preload_prefs") }
            .onFailure { Log.w("ETV_LEGACY_PURGE", "purga de preload_prefs falló: ${it.message}") }
    }

    private fun deletePreferencesFiles(prefsName: String) {
        val dataStoreDir = File(appContext.filesDir, "datastore")
        if (!dataStoreDir.exists()) return
        // listFiles returns null on an I/O error or if the path is not a directory. Only names
        // ending in prefsName.preferences_pb match.
        val stores = dataStoreDir.listFiles(PreferencesFileFilter(prefsName)) ?: return
        if (stores.isEmpty()) return
        val removed = stores.count { runCatching { it.delete() }.getOrDefault(false) }
        Log.i(
            "ETV_LEGACY_PURGE",
            "$prefsName legacy borrado: $removed/${stores.size} ficheros"
        )
    }
}

package com.dorvivik.app

import android.util.Log
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

/**
 * Comprobación de que el almacén seguro de la app puede escribir, leer y borrar una clave,
 * como mucho una vez cada 24 h.
 */
class EtvSecureHealthCheck(private val app: DorviVikApp) {

    suspend fun run() {
        val ahora = System.currentTimeMillis()
        val ultimoCheck = app.applicationContext.healthCheckDataStore.data.first()[LAST_RUN_KEY] ?: 0L
        // The timestamp is saved before the test runs, so a failing test is not retried for 24 h.
        // A missing timestamp (0) always runs. If the clock moves back, the check is skipped until
        // the clock passes the saved time.
        val debeEjecutar = if (ahora - ultimoCheck < 86_400_000L) {
            false
        } else {
            app.applicationContext.healthCheckDataStore.edit { it[LAST_RUN_KEY] = ahora }
            true
        }
        try {
            if (!debeEjecutar) return
            val claveTest = "__health_check__"
            app.sharedSettings.putString(claveTest, "ok")
            // The value read is discarded. Only an exception counts as failure.
            app.sharedSettings.getString(claveTest)
            app.sharedSettings.removeString(claveTest)
        } catch (e: Throwable) {
            Log.e("ETV_SEC", "EtvSecureStore FAIL", e)
        }
    }
}

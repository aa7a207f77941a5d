/*
 * Compares the stored last-installed version with this build's version and records each change
 * once. Telemetry and UpdateTracker fire only when a different nonzero version was stored, then
 * SaveUpdateTimestamp saves the current one. Any exception is logged, not rethrown.
 */
package com.dorvivik.app

import android.util.Log
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import app.telemetry.Telemetry
import app.telemetry.UpdateTracker

class UpdateCheckCoroutine(private val app: DorviVikApp) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val data = app.applicationContext.healthCheckDataStore.data
            // version code of this build
            val currentVersion = 2000300L
            // A missing key reads as 0: nothing is logged, but the current version is still saved.
            // E.g. a stored value of 2000200 logs "actualizado:2000200_a_2000300" and then saves
            // 2000300.
            val lastVersion = data.first()[LAST_INSTALLED_VC_KEY] ?: 0L
            if (lastVersion != 0L && lastVersion != currentVersion) {
                runCatching {
                    Telemetry.logAction("actualizado:${lastVersion}_a_$currentVersion")
                }
                UpdateTracker.recordUpdateTotal(app.applicationContext, lastVersion, currentVersion)
            }
            if (lastVersion == currentVersion) {
                return
            }
            app.applicationContext.healthCheckDataStore.edit(SaveUpdateTimestamp(currentVersion))
        } catch (throwable: Throwable) {
            Log.w("ETV_UPDATE", "logFirstRunAfterUpdate failed: " + throwable.message)
        }
    }
}

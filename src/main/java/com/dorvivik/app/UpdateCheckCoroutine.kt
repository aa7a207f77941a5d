package com.dorvivik.app

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import app.telemetry.Telemetry
import app.telemetry.UpdateTracker

class UpdateCheckCoroutine(private val app: DorviVikApp) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val data = HealthCheckStore.getHealthDataStore(app.applicationContext).data
            // version code of this build
            val currentVersion = 2000300L
            val lastVersion = data.first()[HealthCheckStore.lastInstalledVcKey] ?: 0L
            // 0 means no version was stored before, so nothing is logged as an update. For
            // example, stored 2000200 logs "actualizado:2000200_a_2000300".
            if (lastVersion != 0L && lastVersion != currentVersion) {
                runCatching {
                    Telemetry.logAction("actualizado:${lastVersion}_a_$currentVersion")
                }
                UpdateTracker.recordUpdateTotal(app.applicationContext, lastVersion, currentVersion)
            }
            // Already stored, so the write is skipped.
            if (lastVersion == currentVersion) {
                return
            }
            HealthCheckStore.getHealthDataStore(app.applicationContext).edit(SaveUpdateTimestamp(currentVersion))
        } catch (throwable: Throwable) {
            android.support.v4.media.session.a_2.B("logFirstRunAfterUpdate failed: ", throwable.message, "ETV_UPDATE")
        }
    }
}

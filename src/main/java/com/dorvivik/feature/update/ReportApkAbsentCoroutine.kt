package com.dorvivik.feature.update

import app.telemetry.InstallStatus
import app.telemetry.InstallerSource
import com.dorvivik.feature.update.ApkUpdateManager as UpdateController

/**
 * Files the `INSTALADOR · APK_AUSENTE` warning when the staged APK is gone.
 */
internal suspend fun UpdateController.reportApkAbsent() {
    // Los fallos del informe se ignoran.
    runCatching {
        // Any exception from avisar is swallowed, so callers need not guard this call.
        installReporter.avisar(InstallerSource.INSTALADOR, InstallStatus.APK_AUSENTE)
    }
}

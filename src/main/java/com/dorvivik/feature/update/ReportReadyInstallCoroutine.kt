package com.dorvivik.feature.update

import app.telemetry.InstallStatus
import app.telemetry.InstallerSource
import com.dorvivik.feature.update.ApkUpdateManager as UpdateController

/**
 * Reports why a READY install could not be handed over: `NO_HAY_INSTALADOR` when
 * [UpdateController.estaLaSesionDe] holds for [lista], `APK_AUSENTE` otherwise.
 */
internal suspend fun UpdateController.reportReadyInstall(lista: DownloadState.ReadyToInstall) {
    // Los fallos del informe se ignoran.
    runCatching {
        // Only the session check picks the status; nothing else about lista is read.
        val status = if (estaLaSesionDe(lista)) {
            InstallStatus.NO_HAY_INSTALADOR
        } else {
            InstallStatus.APK_AUSENTE
        }
        // An exception thrown by avisar is swallowed, so reporting never fails the caller.
        installReporter.avisar(InstallerSource.INSTALADOR, status)
    }
}

package com.dorvivik.feature.update

import android.util.Log
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.ModoDeActualizacion
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

/**
 * Reintento de la instalación: cancela [source] y espera a que termine, espera a
 * que haya espacio para [apkInfo] y, si la sesión de [readyToInstall] sigue activa,
 * la APK vuelve a "lista para instalar"; si no, se reanuda la descarga (indicando
 * si la actualización es obligatoria).
 */
class ReadyToInstallRetry(
    private val source: Job?,
    private val manager: ApkUpdateManager,
    private val apkInfo: ApkInfo,
    private val readyToInstall: DownloadState.ReadyToInstall,
) {
    suspend fun run(): Unit {
        // Waiting for the previous job to finish means it can no longer emit a state after the one
        // chosen here.
        source?.cancelAndJoin()
        manager.waitForInstallSpace(apkInfo)
        manager.lastInstalledVersion = null
        // If the earlier install session is still open, the existing file and session are reused.
        // Otherwise the download resumes, marked mandatory only in OBLIGATORIA mode.
        if (manager.isInstallSessionActive(readyToInstall)) {
            manager.downloadController.publish(
                readyToInstall,
            )
            Log.w("ETV_UPDATE", "hay espacio: la APK vuelve a estar lista para instalar")
        } else {
            manager.resumeDownload(
                apkInfo,
                manager.modeFlow.value == ModoDeActualizacion.Modo.OBLIGATORIA,
            )
        }
    }
}

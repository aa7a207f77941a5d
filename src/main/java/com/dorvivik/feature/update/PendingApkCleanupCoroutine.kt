package com.dorvivik.feature.update

import com.dorvivik.core.network.update.ApkInfo
import kotlinx.coroutines.cancelAndJoin
import com.dorvivik.feature.update.ApkUpdateManager as UpdateController

/**
 * Releases the pending APK of [apk]: cancels its in-flight download, resets the download state,
 * clears the persisted reference of this version, erases the APK file and abandons the prepared Session.
 */
internal suspend fun UpdateController.pendingApkCleanup(apk: ApkInfo) {
    // 1. Cancelar la descarga en curso de esta versión (si la hay) antes de borrar el fichero.
    //    Solo si es la misma versión: si ya empezó otra, se respeta.
    if (downloadVersionCode == apk.versionCode) {
        // cancelAndJoin suspends until the job has completed, so no write overlaps the later
        // delete.
        downloadJob?.let { it.cancelAndJoin() }
        downloadJob = null
        downloadVersionCode = null
    }
    val apkFile = downloader.apkFileFor(apk)
    // 2. Reiniciar el estado de descarga, salvo que muestre "lista para instalar" con otro APK.
    val estado = downloadController.state.value
    // Files are compared by name alone, not by full path.
    if (estado !is DownloadState.ReadyToInstall || estado.apkFile.name == apkFile.name) {
        downloadController.reset()
    }
    // 3. Borrar la referencia persistida si es de esta versión, el APK y soltar la Session preparada.
    val pendiente = repository.loadPendingApk()
    if (pendiente != null && pendiente.versionCode.toLong() == apk.versionCode) {
        repository.clearPendingApk()
    }
    // An exception from delete is swallowed, so the prepared Session below is still abandoned.
    runCatching { apkFile.delete() }
    downloader.sesionPreparada(apk)?.let { downloader.abandonarSesion(it) }
}

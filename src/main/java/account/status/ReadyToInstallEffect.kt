package account.status

import androidx.compose.runtime.MutableState
import com.dorvivik.feature.update.ApkUpdateManager
import com.dorvivik.feature.update.DownloadState

/**
 * Lanza la instalación cuando la descarga está lista para instalar, la instalación
 * automática está activada o forzada, y la APK no coincide con [installedApkPath].
 */
fun ReadyToInstallEffect(
    autoInstallEnabled: Boolean,
    updater: ApkUpdateManager,
    downloadState: MutableState<DownloadState>,
    forceInstallFlag: MutableState<Boolean>,
    installedApkPath: MutableState<String>
) {
    val currentState = downloadState.value
    if (currentState !is DownloadState.ReadyToInstall) return
    
    // The force flag triggers installation even when automatic installation is off.
    val shouldAutoInstall = forceInstallFlag.value || autoInstallEnabled
    // This stops the same file from being installed again each time this runs while the state
    // stays ReadyToInstall.
    val alreadyInstalled = installedApkPath.value == currentState.apkFile.absolutePath
    
    if (shouldAutoInstall && !alreadyInstalled) {
        updater.launchInstall(false)
        installedApkPath.value = currentState.apkFile.absolutePath
        forceInstallFlag.value = false
    }
}

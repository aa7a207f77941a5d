package com.dorvivik.app

import androidx.compose.runtime.State as MutableState
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.feature.update.DownloadState
import kotlinx.coroutines.CoroutineScope

// Lanza la instalación del APK descargado cuando está listo, no hay otra en curso,
// no se ofreció ya para esa misma ruta y la actualización no es obligatoria.
class InstallPromptCoroutine(
    val activity: MainActivity,
    val downloadState: MutableState<*>,
    val updatesProvider: MutableState<*>,
    val providerMessage: MutableState<*>,
    val current: MutableState<*>,
    val path: MutableState<*>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val state = downloadState.value as DownloadState?
        val downloadedKey = state as? DownloadState.ReadyToInstall
        val m = updatesProvider.value as Boolean
        val downloadKey = downloadedKey != null
        val key = providerMessage.value as Boolean
        // This is true when the ready APK's path equals the path held in current, meaning the
        // install was already offered for that file.
        val updateMode = downloadedKey != null && current.value as String? == downloadedKey.apkFile.absolutePath
        // Every condition must hold. A ready APK with a new path still does nothing if m is false,
        // providerMessage is true or the mode is OBLIGATORIA.
        if (m && downloadKey && !key && !updateMode &&
            ModoDeActualizacion.de(path.value as UpdateState) != ModoDeActualizacion.Modo.OBLIGATORIA
        ) {
            activity.manager.launchInstall(false)
        }
    }
}

package updates

import app.update.UpdateStateCollector2
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.feature.update.ApkUpdateManager
import com.dorvivik.feature.update.refreshPermission
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Notices the update engine shows about an install. */
enum class InstallNotice { NINGUNO }

/**
 * The update engine's watch of the manifest's state (kind 0): each new state reconciles the work under
 * way with the offer, then a mandatory one is handed on to be downloaded and installed
 * (UpdateStateCollector2); a voluntary offer waits for the user's "Actualizar ahora".
 */
class StateWatchTask(
    private val owner: ApkUpdateManager,
    private val completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            else -> owner.updateState.collect { estado ->
                owner.resetInstallState(ModoDeActualizacion.apk(estado))
                UpdateStateCollector2(owner).emit(estado)
            }
        }
    }
}

/**
 * The update engine's start-up chores: 0 reads the install permission again, 1 drops the pending APK
 * once its version is installed, 2 deletes the APKs of installed versions.
 */
class BackgroundTask(
    private val owner: ApkUpdateManager,
    private val completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> owner.refreshPermission()
            1 -> owner.repository.discardPendingApkIfAlreadyInstalled(owner.repository.installedVersionCode())
            else -> owner.downloader.purgeApksAtOrBelow(owner.repository.installedVersionCode())
        }
    }
}

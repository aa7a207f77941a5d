package updates

import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.feature.update.ApkUpdateManager
import com.dorvivik.feature.update.refreshPermission
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Notices the update engine shows about an install. */
enum class InstallNotice { NINGUNO }

/**
 * The update engine's watch of the manifest's state (kind 0): each new state reconciles the work under
 * way with the offer, then a check starts or resumes the download of what is offered.
 */
class StateWatchTask(
    private val owner: ApkUpdateManager,
    private val completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            else -> owner.stateFlow.collect { estado ->
                val apk = ModoDeActualizacion.apk(estado)
                owner.resetInstallState(apk)
                if (apk != null) owner.checkForUpdate()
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

package app.update

import kotlinx.coroutines.Job

/** What [com.dorvivik.feature.update.ApkUpdateManager.checkForUpdate] saw before a check began. */
data class CheckSnapshot(val downloadJob: Job?, val lastReason: String?, val wasReady: Boolean)

/** Which step of an offered update the screens show. */
enum class FaseDescarga { NINGUNA, VOLUNTARIA, DESCARGA, DESCARGANDO }

/** Where the launch of the installer stands. */
enum class LaunchState { NINGUNA, IDLE, LANZANDO, LANZADO, NO_LANZADO }

/** A wait for room to install, kept for the version code it was taken for ([millis]). */
data class PendingStamp(val millis: Long)

/** What re-reading the manifest just before installing says of the build about to be installed. */
enum class ResultadoVerificacion { INSTALAR, NO_CONTESTA, RETIRADA, OTRA }

/** The manifest search of this process (its re-reading is updatecheck.UpdateCheckHooks.recheck). */
object ManifestSearch {
    /** A search still under way, which a check waits for; null when none is. */
    @Volatile
    var pendingCheck: (suspend () -> Unit)? = null
}

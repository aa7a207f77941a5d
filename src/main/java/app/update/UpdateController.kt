package com.dorvivik.feature.update

import android.content.Context
import app.retry.FlowWaiter
import app.session.Avisos
import app.state.ReadOnlyStateFlow2
import app.telemetry.Telemetry
import app.update.UpdateStateHolder2
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.UpdateDownloader
import com.dorvivik.core.network.update.UpdateInstaller
import com.dorvivik.core.network.update.UpdateRepository
import kotlinx.coroutines.delay

class UpdateController(
    val scope: UpdateStateHolder2,
    val comprobador: ApkInstaller,
    val downloader: UpdateDownloader,
    val installer: UpdateInstaller,
    val volatileVersion: UpdateVolatileHandler,
    val repository: UpdateRepository,
    val context: Context,
    val installState: ReadOnlyStateFlow2<*>,
    val sessionState: ReadOnlyStateFlow2<*>
) {

    @Volatile
    var fetchSeq: Int = 0

    /**
     * Espera a que haya espacio para instalar [apkInfo], reintentando cada 30 s.
     * Si ya había una sesión ESPACIO para esta versión, la primera comprobación se salta.
     * Al recuperarse tras al menos una espera se registra la recuperación.
     */
    private suspend fun waitForInstallSpace(apkInfo: ApkInfo) {
        var waitAttempts = 0
        val session = currentSession()
        // An ESPACIO session for this same versionCode means space was already short, so the first
        // pass waits instead of checking.
        var hadEspaciSession = session != null &&
            session.versionCode == apkInfo.versionCode &&
            session.reason == Avisos.ESPACIO
        while (true) {
            if (!hadEspaciSession && canDownloadNow(apkInfo)) {
                // Recovery is logged only after at least one wait; passing on the first check logs
                // nothing.
                if (waitAttempts > 0) {
                    // A telemetry failure must not block the install.
                    runCatching {
                        Telemetry.logAction("recuperacion:actualizacion.sin_espacio_instalar:$waitAttempts:ok")
                    }
                }
                return
            }
            FlowWaiter.awaitReady()
            // Only the first check is skipped; every later pass tests space again.
            hadEspaciSession = false
            // The loop exits only through the return above.
            delay(30000)
            waitAttempts++
        }
    }

}

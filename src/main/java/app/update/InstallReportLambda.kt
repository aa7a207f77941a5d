/*
 * Runs one update housekeeping step chosen by caseIndex. Case 0 purges downloaded APKs whose
 * version is at or below the installed one, 1 reports NO_INSTALADA, and any other value reports
 * SIN_ESPACIO.
 */
package app.update

import com.dorvivik.feature.update.ApkUpdateManager
import app.telemetry.InstallStatus
import app.telemetry.InstallerSource

class InstallReportLambda(private val caseIndex: Int, private val manager: ApkUpdateManager) {
    suspend fun invoke() {
        // Any throwable from the chosen step is captured and discarded, so the caller never sees
        // it.
        runCatching {
            when (caseIndex) {
                0 -> manager.downloader.purgeApksAtOrBelow(manager.repository.installedVersionCode())
                1 -> manager.installReporter.avisar(InstallerSource.INSTALADOR, InstallStatus.NO_INSTALADA)
                else -> manager.installReporter.avisar(InstallerSource.INSTALADOR, InstallStatus.SIN_ESPACIO)
            }
        }
    }
}

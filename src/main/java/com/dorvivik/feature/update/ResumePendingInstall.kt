/*
 * It measures space and drops pending APKs that the installed version already reaches. It then
 * walks a fixed order of checks on the controller's state. A vanished ready APK is either
 * redownloaded or left as it is. A low-space system install is diverted, and a granted install
 * permission starts a silent install. An idle state is rebuilt from a prepared session or a saved
 * APK. Finally, a mandatory update starts when the mode is OBLIGATORIA, unless an earlier branch
 * has already returned.
 */
package com.dorvivik.feature.update

import android.util.Log
import com.dorvivik.core.network.update.ModoDeActualizacion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import storage.StorageCheck
import app.telemetry.Telemetry
import updateflow.InstallMethod

/**
 * Reanuda el trabajo de actualizacion al volver a la app: descarga lista,
 * permisos concedidos, APK pendiente y actualizacion obligatoria.
 */
internal class ResumePendingInstall(private val viewModel: UpdateViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val viewModel = viewModel
        viewModel.downloader.medirEspacio()
        // Se olvida lo que la version instalada ya alcanza.
        val versionInstalada = viewModel.repository.installedVersionCode()
        // If the discarded APK was the one shown as ready, the controller is reset so the stale
        // ReadyToInstall does not reach the checks below.
        val descartada = viewModel.repository.discardPendingApkIfAlreadyInstalled(versionInstalada)
        viewModel.downloader.purgeApksAtOrBelow(versionInstalada)
        if (descartada &&
            viewModel.downloadController.state.value is DownloadState.ReadyToInstall
        ) {
            viewModel.downloadController.reset()
        }
        // This is read after the possible reset, so later branches see the reset state instead of
        // the discarded APK.
        val pendiente = viewModel.downloadController.state.value
        if (pendiente is DownloadState.ReadyToInstall
        ) {
            if (!viewModel.isApkStillPresent(pendiente)
        ) {
            // A non-null reason stops the redownload and the whole resume, including the
            // mandatory-update step at the end.
            val motivo = viewModel.reasonNotToRedownload(
                pendiente,
                ModoDeActualizacion.apk(viewModel.updateState.value),
                false,
            )
            if (motivo != null) {
                Log.w(
                    "ETV_UPDATE",
                    "al volver: la APK lista ya no está, y no se vuelve a bajar sola ($motivo)",
                )
                return
            }
            Log.w("ETV_UPDATE", "al volver: la APK lista ya no está → se vuelve a bajar")
            runCatching { Telemetry.breadcrumb("recuperacion:actualizacion.instalar:1:vuelve_a_bajar") }
            viewModel.downloadController.reset()
            viewModel.repository.clearPendingApk()
            // The download is restarted here only in mandatory mode; otherwise the state just
            // stays reset.
            val oblig = ModoDeActualizacion.apk(viewModel.updateState.value)
                ?.takeIf { viewModel.updateMode.value == ModoDeActualizacion.Modo.OBLIGATORIA }
            if (oblig != null) viewModel.startMandatoryUpdate(oblig)
            return
        }
    }
        val rutaPreparada = viewModel.preparedApkPath.value
        if (pendiente is DownloadState.ReadyToInstall &&
            viewModel.settings.installMethod == InstallMethod.SISTEMA
        ) {
            // Con el instalador del sistema, la APK lista no se instala si
            // falta sitio.
            val apk = ModoDeActualizacion.apk(viewModel.updateState.value)
            val libre = viewModel.downloader.espacioLibre()
            if (apk != null && libre != null) {
                // Only a ready file at the prepared path goes through the space check; any other
                // path skips it.
                val controlado =
                    rutaPreparada == pendiente.apkFile.absolutePath
                val masNueva = versionInstalada < apk.versionCode
                val asignable = viewModel.downloader.espacioAsignable()
                val margenGrande = StorageCheck.needsLargeMargin()
                val sizeBytes = apk.sizeBytes
                // Minimo: 800 MB o 500 MB segun el equipo, o vez y media la APK.
                val minimo = maxOf(
                    (if (margenGrande) 800L else 500L) * 1048576L,
                    if (sizeBytes > 0L) (sizeBytes * 1.5).toLong() else 0L,
                )
                // For example, a 600 MB APK on a large-margin device needs max(800 MB, 900 MB) =
                // 900 MB; with 200 MB free, 200 + 600 < 900 sends a newer prepared APK to the
                // low-space handling.
                if (controlado &&
                    masNueva &&
                    (
                        libre + sizeBytes.coerceAtLeast(0L) < minimo ||
                            !StorageCheck.fitsIn(sizeBytes, asignable)
                    )
                ) {
                    viewModel.handleLowSpace("sistema", null)
                    return
                }
            }
        }
        // RequestingPermissions is reset even when no APK is offered, and the installJob check
        // keeps a second silent install from starting while one is active.
        if (pendiente is DownloadState.RequestingPermissions &&
            viewModel.installer.canRequestPackageInstalls()
        ) {
            // El permiso que esta peticion esperaba acaba de darse: se
            // quitan los botones y se lanza la instalacion.
            viewModel.downloadController.reset()
            val apk = ModoDeActualizacion.apk(viewModel.updateState.value)
            if (apk != null && viewModel.installJob?.isActive != true) {
                val scope = viewModel.scope
                viewModel.installJob = scope.launch { viewModel.installSilently(apk) }
            }
            return
        }
        val sinDescarga = pendiente is DownloadState.Idle
        // sinDescarga is taken before this block publishes anything, so the mandatory step at the
        // end still runs after a prepared session is adopted.
        if (sinDescarga &&
            viewModel.usesSessionInstaller()
        ) {
            // Una sesion ya preparada para esta version vale como descarga lista.
            val apk = ModoDeActualizacion.apk(viewModel.updateState.value)
            if (apk != null) {
                val sesion = viewModel.downloader.sesionPreparada(apk)
                if (sesion != null) {
                    viewModel.downloadController.publish(
                        DownloadState.ReadyToInstall(viewModel.downloader.apkFileFor(apk), sesion)
                    )
                }
            }
        }
        if (sinDescarga && !viewModel.usesSessionInstaller()) {
            // La APK guardada solo sirve si existe y coincide con la que se ofrece.
            val guardada = viewModel.repository.loadPendingApk()
            val apk = ModoDeActualizacion.apk(viewModel.updateState.value)
            if (guardada != null && apk != null) {
                // The version code and a case-insensitive SHA-256 must both match; a mismatch or a
                // missing file clears the saved record instead of keeping it.
                if (guardada.apkFile.exists() &&
                    guardada.versionCode == apk.versionCode &&
                    guardada.sha256.equals(apk.sha256, ignoreCase = true)
                ) {
                    viewModel.downloadController.publish(DownloadState.ReadyToInstall(guardada.apkFile))
                } else {
                    viewModel.repository.clearPendingApk()
                }
            }
        }
        if (viewModel.updateMode.value == ModoDeActualizacion.Modo.OBLIGATORIA) {
            val oblig = ModoDeActualizacion.apk(viewModel.updateState.value)
            if (oblig != null) viewModel.startMandatoryUpdate(oblig)
        }
    }
}

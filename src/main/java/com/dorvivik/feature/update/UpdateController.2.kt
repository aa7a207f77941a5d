package com.dorvivik.feature.update

import android.content.SharedPreferences
import android.util.Log
import app.telemetry.Telemetry
import app.update.CheckSnapshot
import app.update.FaseDescarga
import app.update.ManifestSearch
import app.update.PendingStamp
import app.update.RedStatus
import app.update.ResultadoVerificacion
import app.update.UpdateStateHolder
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.CanalDePruebas
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateDownloader
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.core.network.update.UpdateState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class UpdateController(
    val stateHolder: UpdateStateHolder,
    val downloadController: DownloadController,
    val scope: CoroutineScope,
    val downloader: UpdateDownloader,
    val repository: UpdateRepository,
    val cachedPrefs: Lazy<SharedPreferences>,
    val updateState: StateFlow<UpdateState>,
    val modeFlow: StateFlow<ModoDeActualizacion.Modo>,
    val faseDescarga: MutableStateFlow<FaseDescarga>,
    val mostrandoOferta: MutableStateFlow<Boolean>,
    val installPrompt: MutableStateFlow<Any?>,
) {
    @Volatile
    var checking = false
    @Volatile
    var checkJob: Job? = null
    @Volatile
    var downloadJob: Job? = null
    @Volatile
    var downloadVersionCode: Long? = null
    @Volatile
    var lastInstalledVersion: Long? = null
    @Volatile
    var lastReason: String? = null
    @Volatile
    var pendingVersionCode: Long? = null
    @Volatile
    var errorVersionCode: Long? = null
    @Volatile
    var pendingStamp: PendingStamp? = null

    /** Disparador: busca actualización. */
    fun checkForUpdate() {
        // Captured before checkJob and checking are reset, so onCheckFinished sees the state from
        // before this check started.
        val snapshot = CheckSnapshot(
            downloadJob,
            lastReason,
            downloadController.state.value is DownloadState.ReadyToInstall,
        )
        checkJob = null
        checking = false
        val pendingCheck = ManifestSearch.pendingCheck
        // With no pending search, processApk runs inline and checkJob stays null. With a pending
        // search but no APK offered, nothing is launched either. In both cases afterCheck runs at
        // once.
        if (pendingCheck == null) {
            processApk()
        } else if (ModoDeActualizacion.apk(updateState.value) != null) {
            checkJob = scope.launch {
                pendingCheck()
                processApk()
            }
        }
        val job = checkJob
        val afterCheck = { onCheckFinished(snapshot) }
        if (job == null) {
            afterCheck()
            return
        }
        // onCheckFinished must wait until the launched search and processApk have completed.
        scope.launch {
            job.join()
            afterCheck()
        }
    }

    fun processApk() {
        val manifestContent = ModoDeActualizacion.apk(updateState.value) ?: return
        val lastSession = currentSession()
        // A version that was rejected earlier and is now offered again has its rejection cleared.
        if (lastSession != null && lastSession.rejectedVersion == manifestContent.versionCode) {
            borrarNegativa()
        }
        pendingVersionCode = manifestContent.versionCode
        errorVersionCode = null

        // A true result means an insufficient-storage error was just reported for this version.
        // pendingVersionCode has already been set at that point.
        if (handlePendingVerification(manifestContent)) return

        val lastInstalledVer = lastInstalledVersion
        // The offered version equals lastInstalledVersion while a download is still active. If
        // downloading cannot happen now, the running job is left alone. Otherwise it is cancelled,
        // and an existing file is reused when the session version has not changed.
        if (lastInstalledVer != null && lastInstalledVer == manifestContent.versionCode) {
            if (downloadJob?.isActive == true) {
                if (!canDownloadNow(manifestContent)) {
                    return
                }
                downloadJob?.cancel()
                lastInstalledVersion = null
                val sameApk = downloader.apkFileFor(manifestContent)
                if (!hasSessionVersionChanged() && sameApk.exists()) {
                    downloadController.setState(DownloadState.ReadyToInstall(sameApk))
                    return
                }
            }
        }
        downloadController.reset()
        cachedPrefs.value.edit().remove("ultima").apply()
        if (modeFlow.value == ModoDeActualizacion.Modo.OBLIGATORIA) {
            if (installPrompt.value != null) {
                downloadJob?.cancel()
                downloadJob = null
                downloadVersionCode = null
            }
            onUpdateAvailable(manifestContent)
        } else {
            if (installPrompt.value != null) {
                downloadJob?.cancel()
                downloadJob = null
                downloadVersionCode = null
            }
            faseDescarga.value = FaseDescarga.DESCARGA
            val sameVerDownloading = downloadJob?.isActive == true && isDownloadInProgress()
            if (sameVerDownloading) {
                abortStalledDownload("descarga")
            }
            // A new job is started only when none is running, or when the running one was for the
            // same version and has just been aborted.
            if (downloadJob == null || downloadJob?.isActive != true || sameVerDownloading) {
                downloadVersionCode = manifestContent.versionCode
                // priorJob is read before downloadJob is overwritten. The new job cancels it and
                // waits for it before downloading, so two downloads never run at the same time.
                val priorJob = downloadJob
                downloadJob = scope.launch {
                    priorJob?.cancelAndJoin()
                    download(manifestContent)
                }
            }
        }
    }

    /**
     * Salir del programa de pruebas: el estado vuelve a estar al día y se suelta la
     * versión de pruebas ofrecida.
     */
    fun salirDelProgramaDePruebas() {
        // This only acts when the current state came from the test channel and offers an APK.
        val emitidas = updateState.value.takeIf { CanalDePruebas.esDeLasPruebas(it) } ?: return
        val apk = ModoDeActualizacion.apk(emitidas) ?: return
        Log.w("ETV_UPDATE", "salir del programa de pruebas: se suelta la vc=${apk.versionCode}")
        // The state and flags are updated synchronously. Only the release of the test build runs
        // in the background.
        stateHolder.setState(UpdateState.UpToDate)
        mostrandoOferta.value = false
        faseDescarga.value = FaseDescarga.NINGUNA
        scope.launch { releaseTestBuild(apk) }
    }

    /**
     * En modo obligatorio, si el manifiesto actual trae la misma versión con otro sha256,
     * se relanza la descarga de ese APK.
     */
    fun refreshObligatoryDownload(apkAfected: ApkInfo) {
        if (modeFlow.value != ModoDeActualizacion.Modo.OBLIGATORIA) return
        val manifestContent = ModoDeActualizacion.apk(updateState.value) ?: return
        // A relaunch happens only for the same versionCode with a different sha256, compared
        // without regard to case.
        val refreshed = manifestContent.takeIf {
            it.versionCode == apkAfected.versionCode &&
                !it.sha256.equals(apkAfected.sha256, ignoreCase = true)
        } ?: return
        val previousJob = downloadJob
        scope.launch {
            previousJob?.cancelAndJoin()
            download(refreshed)
        }
    }

    /**
     * La sesión PackageInstaller sigue viva. Sin id, el APK del staging es la prueba de vida.
     */
    fun isInstallSessionActive(state: DownloadState.ReadyToInstall): Boolean {
        val sessionId = state.sesion
        // Without a session id, the existence of the staged file is what decides.
        return if (sessionId != null) downloader.sigueLaSesion(sessionId) else state.apkFile.exists()
    }

    /**
     * Relee el manifiesto justo antes de lanzar el instalador. Si no contesta, ya no hay
     * build o es otra, no se instala y la sesión PackageInstaller se abandona.
     * Devuelve si procede instalar.
     */
    suspend fun verifyBeforeInstall(
        aInstalar: ApkInfo,
        readyToInstall: DownloadState.ReadyToInstall?,
    ): Boolean {
        val emitidas = ManifestSearch.fetchManifest
        // The re-read is capped at 5000 ms. A timeout, or no fetcher in this process, gives null
        // and the NO_CONTESTA verdict.
        val actual = if (emitidas == null) null else withTimeoutOrNull(5000L) { emitidas() }
        val actualApk = actual?.let { ModoDeActualizacion.apk(it) }
        val veredicto = when {
            actual == null -> ResultadoVerificacion.NO_CONTESTA
            actualApk == null -> ResultadoVerificacion.RETIRADA
            // Installing requires both versionCode and sha256 to match the build about to be
            // installed.
            actualApk.versionCode == aInstalar.versionCode &&
                actualApk.sha256.equals(aInstalar.sha256, ignoreCase = true) ->
                ResultadoVerificacion.INSTALAR
            else -> ResultadoVerificacion.OTRA
        }
        if (veredicto == ResultadoVerificacion.INSTALAR) return true

        Log.w(
            "ETV_UPDATE",
            "instalar: al releer el manifiesto, ${veredicto.name.lowercase()} (vc=${aInstalar.versionCode}" +
                (if (emitidas == null) ", sin búsqueda en este proceso" else "") +
                ") → no se instala y su sesión se abandona",
        )
        // A telemetry failure does not stop the cleanup that follows.
        runCatching {
            // The action name is cut to at most 64 characters.
            Telemetry.sendAction(
                "actualizacion:relectura:${veredicto.name.lowercase()}:${aInstalar.versionCode}".take(64),
            )
        }
        // El staging o la sesión del APK descartado se abandona.
        val sesion = readyToInstall?.sesion
        // When the session has an id it is abandoned. Otherwise the staged file is deleted.
        if (sesion != null) downloader.abandonarSesion(sesion)
        else readyToInstall?.apkFile?.let { runCatching { it.delete() } }
        // Las sesiones guardadas de esta misma versión también se abandonan.
        downloader.sesionGuardada()?.let { (id, vc) ->
            if (vc == aInstalar.versionCode) downloader.abandonarSesion(id)
        }
        downloader.sesionAMediasGuardada()?.let { (id, vc) ->
            if (vc == aInstalar.versionCode) downloader.abandonarSesion(id)
        }
        val prepared = repository.loadPendingApk()
        if (prepared != null && prepared.versionCode == aInstalar.versionCode) {
            repository.clearPendingApk()
        }
        // If the manifest answered, the state takes the fresh manifest: either the build was
        // retired or a different one is offered.
        if (actual != null) {
            downloadController.reset()
            stateHolder.setState(actual)
        } else {
            // Sin respuesta del manifiesto se informa como fallo de red.
            errorVersionCode = aInstalar.versionCode
            downloadController.setState(
                DownloadState.Error(ErrorReason.NETWORK, redStateFlow = RedStatus.SIN_RED),
            )
            // In optional mode with the offer visible, the phase returns to DESCARGA so the error
            // can be shown there.
            if (modeFlow.value != ModoDeActualizacion.Modo.OBLIGATORIA && mostrandoOferta.value) {
                faseDescarga.value = FaseDescarga.DESCARGA
            }
        }
        return false
    }

    /** El APK que el manifiesto ofrece ahora mismo es exactamente el indicado. */
    fun isSameAsInstalled(manifestContent: ApkInfo): Boolean {
        val offered = ModoDeActualizacion.apk(updateState.value) ?: return false
        return offered.versionCode == manifestContent.versionCode &&
            offered.sha256.equals(manifestContent.sha256, ignoreCase = true)
    }

    /**
     * Con una espera pendiente para esta versión y la descarga activa: si no cabe, se
     * informa de falta de espacio y devuelve true; si cabe, se cancela la descarga y se
     * suelta la espera.
     */
    fun handlePendingVerification(manifestContent: ApkInfo): Boolean {
        val pending = pendingStamp
        if (pending != null && pending.millis == manifestContent.versionCode) {
            if (downloadJob?.isActive == true) {
                if (!fitsNow(manifestContent)) {
                    downloadController.setState(
                        DownloadState.Error(
                            ErrorReason.INSUFFICIENT_STORAGE,
                            missingSessionMegas(manifestContent),
                        ),
                    )
                    // Returning true stops processApk from resetting or restarting the download.
                    return true
                }
                downloadJob?.cancel()
                pendingStamp = null
            }
        }
        return false
    }
}

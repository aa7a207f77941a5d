/*
 * Drives over-the-air updates of the app's own APK, from the offered manifest entry to Android's
 * answer about the install. A check leads to processApk, which starts a single download coroutine.
 * That coroutine, descargar, writes into a PackageInstaller session on Android 12 and later
 * (unless this device refused one) or to a plain file. It then hands the result to instalarApk or
 * instalarSesion, which go through launchInstall, installReady and instalar; a watcher then turns
 * Android's reply into a stored refusal, a retry or a switch to the full APK. Shared state lives
 * in downloadJob/downloadVersionCode, the DownloadState flow of downloadController, and three
 * preference files (daily download count, launch and refusal record, rejected-APK record).
 * Background tasks start in init, which runs last.
 */
package com.dorvivik.feature.update

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.SystemClock
import android.util.Log
import app.retry.FlowWaiter
import app.retry.RetryBackoff
import app.update.model.AvisoEstado as Avisos
import app.telemetry.ErrorReporter
import app.telemetry.InstallStatus
import app.telemetry.InstallerSource
import app.telemetry.Telemetry
import app.telemetry.Telemetry as Telemetria
import app.update.InstallVerdict as OrigenDeApk
import app.update.InstallerType as ViaDeInstalacion
import app.update.UpdateException as CopiaCanceladaException
import app.update.model.AvisoEstado as MotivoDeRechazo
import com.dorvivik.core.network.update.numerosDeError
import espacio.sinEspacio
import instalacion.AvisoDeInstalacion
import instalacion.EspacioAlLanzar
import instalacion.EstadoDeReapertura
import instalacion.LineaDeInstalador
import instalacion.TurnoDeLinea
import seguimiento.SeguimientoDeInstalacion
import telemetria.DatosDelDispositivo
import app.update.InstallVerdict
import java.io.File
import app.update.CheckSnapshot
import app.update.FaseDescarga
import app.update.LaunchState
import app.update.ManifestSearch
import updatecheck.UpdateCheckHooks
import app.update.PendingStamp
import updateflow.ErrorDetail as RedStatus
import app.update.Rechazada as RejectedApk
import app.update.ResultadoVerificacion
import app.update.TimestampHolder
import app.update.ApkRetryLambda
import app.update.UpdateStateHolder2
import app.update.model.AvisoEstado
import app.update.model.InstallRejection
import app.vpn.BooleanControl
import catalog.StartupCatalogGate
import com.dorvivik.core.network.telemetry.EtvReporteDeInstalacion
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.CanalDePruebas
import com.dorvivik.core.network.update.DownloadResult
import com.dorvivik.core.network.update.EleccionDeLaApk
import com.dorvivik.core.network.update.NombreDeLaApk
import com.dorvivik.core.network.update.TipoDeEsteAparato
import com.dorvivik.core.network.update.InstallPermissionGate
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateDownloader
import com.dorvivik.core.network.update.UpdateInstaller
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.core.network.update.UpdateState
import diagnostics.UpdateAttemptLog
import diagnostics.UpdateFailure
import downloadpolicy.DownloadQuota
import downloadpolicy.RetrySchedule
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import status.StatusBoard
import updateflow.ErrorDetail
import updates.BackgroundTask
import updates.InstallNotice
import updates.StateWatchTask

/** Principal de las actualizaciones OTA: descarga el APK y pide su instalación. */
class ApkUpdateManager(
    updateStateHolder: UpdateStateHolder2,
    descarga: DownloadStateHolder,
    downloader: UpdateDownloader,
    permiso: UpdateInstaller,
    instalador: ApkInstaller,
    repositorio: UpdateRepository,
    gateDelPermiso: InstallPermissionGate,
    reporte: EtvReporteDeInstalacion,
    reproduccion: BooleanControl,
    context: Context
) {
    /**
     * Written with elapsedRealtime by onCheckFinished when a check completes.
     */
    @Volatile private var lastCheckMs = 0L
    @Volatile private var lastSessionId: Int? = null
    @Volatile private var installStartedMs = 0L
    @Volatile private var installFailures = 0
    @Volatile private var checkFailures = 0
    @Volatile private var promptShownMs = 0L
    @Volatile private var lastDownloadMs = 0L
    @Volatile private var installSpaceSnapshot: Long? = null
    private var sesionJob: Job? = null
    private var promptCount = 0
    /**
     * The offer last reconciled by resetInstallState: its versionCode paired with its lower-cased
     * sha256, or null when nothing is offered.
     */
    @Volatile var currentOffer: Pair<Long, String>? = null
    /**
     * Stays false until the first resetInstallState call, so the first offer ever seen is not
     * treated as a change of offer.
     */
    @Volatile private var hasOffer = false
    @Volatile private var notifiedVersionCode: Long? = null
    @Volatile private var downloadState = false
    @Volatile private var watchJob: Job? = null
    private var checkCount = 0

    /**
     * Constructor arguments republished under the names the rest of the class uses; comprobador is
     * the APK checker and installer that instalar drives.
     */
    val stateHolder = updateStateHolder
    val downloadController = descarga
    val downloader = downloader
    val installer = permiso
    val comprobador = instalador
    val repository = repositorio
    val permissionGate = gateDelPermiso
    val installReporter = reporte
    /**
     * Only the application context is kept, so an Activity passed in is not held by this
     * long-lived object.
     */
    val context: Context = context.applicationContext

    /**
     * SupervisorJob keeps one failing child from cancelling the others; all work launched here
     * runs on the IO dispatcher.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val updateState = stateHolder.updateState
    val downloadFlow = downloadController.state
    private val installerStateFlow = reproduccion.publicFlow

    /**
     * Started eagerly so modeFlow.value is current even with no collector; its first value is
     * computed from the state as it is now.
     */
    val modeFlow = updateState
        .map { ModoDeActualizacion.de(it) }
        .stateIn(scope, SharingStarted.Eagerly, ModoDeActualizacion.de(updateState.value))

    /**
     * LANZANDO while launchInstall's job runs; installReady sets LANZADO or NO_LANZADO when the
     * attempt ends, and resetInstallState sets NINGUNA when the offer disappears.
     */
    private val _launchState = MutableStateFlow(LaunchState.NINGUNA)
    val launchState = _launchState.asStateFlow()

    /**
     * Cleared by resetInstallState on a change of offer and by clear().
     */
    private val _showPrompt = MutableStateFlow(false)
    val showPrompt = _showPrompt.asStateFlow()

    private val _countdown = MutableStateFlow<Int?>(null)
    val countdown = _countdown.asStateFlow()

    private val _notice = MutableStateFlow(InstallNotice.NINGUNO)
    val notice = _notice.asStateFlow()

    /**
     * Guards the check-and-replace of installJob in launchInstall, so concurrent callers all see
     * the same job.
     */
    private val lock = Any()

    /**
     * Pause before reintentarTrasFallo relaunches the installer.
     */
    @Volatile private var retryDelayMs = 30_000L

    private val errorFlow = MutableStateFlow<AvisoEstado?>(null)
    val errorFlowRead = errorFlow.asStateFlow()


    /**
     * Reconcilia el trabajo en curso con la oferta [info]: la descarga, el APK listo, las
     * sesiones guardadas y el APK pendiente que no sean de ella se cortan o se abandonan.
     */
    suspend fun resetInstallState(info: ApkInfo?) {
        // The hash is lower-cased so an offer differing only in letter case compares equal to
        // currentOffer.
        val oferta = info?.let { Pair(it.versionCode, it.sha256.lowercase(Locale.ROOT)) }
        // Evaluated before currentOffer is replaced; always false on the first call, because
        // hasOffer is still false then.
        val ofertaCambiada = hasOffer && oferta != currentOffer
        currentOffer = oferta
        hasOffer = true
        // A network error tied to a version by verifyBeforeInstall is forgotten whenever the offer
        // is reconciled.
        errorVersionCode = null
        // With no offer this matches no version, so every download, session and pending APK below
        // counts as not belonging to it.
        val esDeLaOferta: (Long) -> Boolean = { vc -> info != null && vc == info.versionCode }

        // Solo se corta la descarga activa cuya versión ya no es de la oferta.
        val trabajo = downloadJob?.takeIf { job ->
            val vc = downloadVersionCode
            // Only an active download with a recorded version that differs from the offer is cut;
            // one with no recorded version is left running.
            job.isActive && vc != null && !esDeLaOferta(vc)
        }
        if (trabajo != null) {
            Log.w(
                "ETV_UPDATE",
                "la oferta ha cambiado (vc=${info?.versionCode ?: "ninguna"}): se corta el trabajo de la vc=$downloadVersionCode"
            )
            // Telemetry errors are swallowed; the action key is cut to 64 characters.
            runCatching {
                Telemetry.logAction(
                    "actualizacion:retirada:${downloadVersionCode ?: 0L}:${info?.versionCode ?: 0L}".take(64)
                )
            }
            // Tags the cancellation so toResultStatus reports the Cancelled result with reason
            // "retirada" instead of "cancelada".
            lastResult = "retirada"
            // Waits for the download coroutine to end so it cannot publish a state after the
            // clean-up below.
            trabajo.cancelAndJoin()
            // The fields are cleared only if no other caller installed a new job while this one
            // was being joined.
            if (downloadJob === trabajo) {
                downloadJob = null
                downloadVersionCode = null
            }
        }

        (downloadFlow.value as? DownloadState.ReadyToInstall)
            ?.takeUnless { info != null && it.apkFile.name == downloader.apkFileFor(info).name }
            ?.let { listo ->
                val sesion = listo.sesion
                // A ready APK whose file name differs from the one the downloader gives the offer
                // is discarded: its session is abandoned, or in file mode the file is deleted.
                if (sesion != null) {
                    downloader.abandonarSesion(sesion)
                } else {
                    runCatching { listo.apkFile.delete() }
                }
                // The ready state is dropped once its APK is gone.
                downloadController.reset()
            }
        // A cut download may have left a Downloading or Error state behind; it is reset unless a
        // ready APK of the offer is still there.
        if (trabajo != null && downloadFlow.value !is DownloadState.ReadyToInstall) {
            downloadController.reset()
        }

        // Complete and partial saved sessions are checked one after the other; each is a pair of
        // session id and versionCode.
        downloader.sesionGuardada()
            ?.takeUnless { esDeLaOferta(it.second) }
            ?.let { (sesion, vc) ->
                Log.w("ETV_UPDATE", "la sesi\u00f3n $sesion (vc=$vc) ya no es de la oferta: se abandona")
                downloader.abandonarSesion(sesion)
            }
        downloader.sesionAMediasGuardada()
            ?.takeUnless { esDeLaOferta(it.second) }
            ?.let { (sesion, vc) ->
                Log.w("ETV_UPDATE", "la sesi\u00f3n a medias $sesion (vc=$vc) ya no es de la oferta: se abandona")
                downloader.abandonarSesion(sesion)
            }
        // Stored APK files are pruned by the downloader against the current offer.
        downloader.borrarApksSalvo(info)

        // The repository's pending APK is cleared when its versionCode, stored as Int, is not the
        // offer's.
        repository.loadPendingApk()
            ?.takeUnless { esDeLaOferta(it.versionCode.toLong()) }
            ?.let { repository.clearPendingApk() }

        // Only a real change of offer tears down the prompt, the countdown and the session job;
        // the same offer arriving again keeps them.
        if (ofertaCambiada) {
            _showPrompt.value = false
            _countdown.value = null
            sesionJob?.cancel()
            ApkUpdateManager.pendingPrompt = null
            // launchState goes back to NINGUNA only when the offer disappears; a new offer keeps
            // the last launch result.
            if (_launchState.value != LaunchState.NINGUNA && info == null) {
                _launchState.value = LaunchState.NINGUNA
            }
        }
        // With nothing offered, the offer is hidden from the screens.
        if (info == null) {
            setUpdateAvailable(false)
        }
    }

    /**
     * Members here need no manager instance: the prompt holder and the not-installed report are
     * shared.
     */
    companion object {
        /** Android's install prompt (the installer's confirmation) left unopened with the app out of view, for the current offer; null when none is. */
        @Volatile
        var pendingPrompt: Any? = null

        /**
         * Reporta una actualización no instalada. El código sale del nombre del error (dado o
         * extraído del mensaje de [seccion]) o, en su defecto, del código crudo si está en rango.
         */
        fun reportNotInstalled(
            motivo: AvisoEstado,
            motivoCert: String?,
            vcA: Long?,
            via: String?,
            codigo: Int?,
            seccion: String?
        ) {
            // The failure name is motivoCert when given; otherwise the first INSTALL_FAILED_ or
            // INSTALL_PARSE_FAILED_ token in seccion, which must end in a letter or digit, so a
            // trailing underscore is never captured.
            val nombre = motivoCert ?: seccion?.let {
                Regex("""\bINSTALL_(?:PARSE_)?FAILED_[A-Z0-9_]*[A-Z0-9]\b""").find(it)?.value
            }
            // Known names are tried first. Next, INSTALL_FAILED_CODIGO_n is reported as -n, so
            // INSTALL_FAILED_CODIGO_110 gives -110. Last comes the raw code, only if it lies in
            // CODIGO_RANGO; otherwise the result is null.
            val codigoUid: Long? = run {
                if (nombre != null) {
                    ErrorReporter.codesByName[nombre]?.let { return@run it }
                    // Only one to four digits match, so INSTALL_FAILED_CODIGO_12345 is not read as
                    // a code and falls through to the raw code.
                    Regex("""^INSTALL_FAILED_CODIGO_(\d{1,4})$""")
                        .find(nombre)?.groupValues?.get(1)?.toLongOrNull()?.let { return@run -it }
                }
                // A null code, or one outside CODIGO_RANGO, leaves the field null.
                codigo?.toLong()?.takeIf { it in ErrorReporter.CODIGO_RANGO }
            }
            // vcA is dropped unless positive; motivo becomes one of four lower-case labels or
            // "otro", so TIPO, for example, is reported as "otro".
            Telemetry.setPendingAction(
                "actualizacion:no_instalada:",
                "vcA" to vcA?.takeIf { it > 0 },
                "via" to via,
                "codigo" to codigoUid,
                "motivo" to when (motivo.name.uppercase(Locale.ROOT)) {
                    "CANCELADA" -> "cancelada"
                    "ESPACIO" -> "espacio"
                    "FIRMA" -> "firma"
                    "VERSION_MENOR" -> "version_menor"
                    else -> "otro"
                },
                "procesoS" to ErrorReporter.processSeconds()
            )
        }
    }

    // From UpdateController.2.kt, whose constructor was:
    // class UpdateController(
    //     val stateHolder: UpdateStateHolder,
    //     val downloadController: DownloadController,
    //     val scope: CoroutineScope,
    //     val downloader: UpdateDownloader,
    //     val repository: UpdateRepository,
    //     val cachedPrefs: Lazy<SharedPreferences>,
    //     val updateState: StateFlow<UpdateState>,
    //     val modeFlow: StateFlow<ModoDeActualizacion.Modo>,
    //     val faseDescarga: MutableStateFlow<FaseDescarga>,
    //     val mostrandoOferta: MutableStateFlow<Boolean>,
    //     val installPrompt: MutableStateFlow<Any?>,
    // )
    @Volatile
    var checking = false
    /**
     * The job that runs a pending manifest check and then processApk; null when the check ran
     * inline.
     */
    @Volatile
    var checkJob: Job? = null
    /**
     * The one download coroutine the manager tracks; each starter cancels and joins the previous
     * one inside the new job, and downloadVersionCode records the version it serves.
     */
    @Volatile
    var downloadJob: Job? = null
    @Volatile
    var downloadVersionCode: Long? = null
    /**
     * Compared with the offered version in processApk; cleared there when an active download of
     * that version is replaced.
     */
    @Volatile
    var lastInstalledVersion: Long? = null
    /**
     * Lower-case name of the last UpdateFailure, written by anotarFallo and captured in each
     * CheckSnapshot.
     */
    @Volatile
    var lastReason: String? = null
    /**
     * The version processApk last took up.
     */
    @Volatile
    var pendingVersionCode: Long? = null
    /**
     * Set by verifyBeforeInstall when the manifest did not answer; cleared by processApk and
     * resetInstallState.
     */
    @Volatile
    var errorVersionCode: Long? = null
    /**
     * Its millis is compared with a versionCode by handlePendingVerification.
     */
    @Volatile
    var pendingStamp: PendingStamp? = null

    /** Disparador: busca actualización. */
    fun checkForUpdate() {
        // Taken before anything changes, so onCheckFinished sees the download job, the last
        // failure and readiness as they were when the check began.
        val snapshot = CheckSnapshot(
            downloadJob,
            lastReason,
            downloadController.state.value is DownloadState.ReadyToInstall,
        )
        // A previous check job is only forgotten here, not cancelled, before this check decides
        // how to run.
        checkJob = null
        checking = false
        val pendingCheck = ManifestSearch.pendingCheck
        // With no pending manifest search, the current state is processed on the calling thread.
        if (pendingCheck == null) {
            processApk()
        } else if (ModoDeActualizacion.apk(updateState.value) != null) {
            checkJob = scope.launch {
                pendingCheck()
                processApk()
            }
        }
        // onCheckFinished runs inline when nothing was launched, otherwise after the launched
        // check job completes.
        val job = checkJob
        val afterCheck = { onCheckFinished(snapshot) }
        if (job == null) {
            afterCheck()
            return
        }
        scope.launch {
            job.join()
            afterCheck()
        }
    }

    fun processApk() {
        // Nothing happens unless the update state offers an APK.
        val manifestContent = ModoDeActualizacion.apk(updateState.value) ?: return
        val lastSession = currentSession()
        // A stored Android refusal of this same version is forgotten, so an automatic install of
        // it is no longer held back.
        if (lastSession != null && lastSession.versionCode == manifestContent.versionCode) {
            borrarNegativa()
        }
        // The version is taken up and any error tied to an earlier one is cleared.
        pendingVersionCode = manifestContent.versionCode
        errorVersionCode = null

        // Stops when a pending stamp for this version is waiting for space.
        if (handlePendingVerification(manifestContent)) return

        val lastInstalledVer = lastInstalledVersion
        // The offer equals lastInstalledVersion while a download runs: the download is replaced
        // only if space allows, and in file mode an APK already on disk goes straight to the ready
        // state.
        if (lastInstalledVer != null && lastInstalledVer == manifestContent.versionCode) {
            if (downloadJob?.isActive == true) {
                if (!canDownloadNow(manifestContent)) {
                    return
                }
                downloadJob?.cancel()
                lastInstalledVersion = null
                val sameApk = downloader.apkFileFor(manifestContent)
                // This shortcut applies only in file mode; with sessions, processing continues to
                // the reset and the download below.
                if (!usaSesiones() && sameApk.exists()) {
                    downloadController.publish(DownloadState.ReadyToInstall(sameApk))
                    return
                }
            }
        }
        // From here the download restarts from a clean state; the "ultima" key removed is the
        // rejected-APK record in cachedPrefs, not the daily count that another file keeps under
        // the same key.
        downloadController.reset()
        cachedPrefs.value.edit().remove("ultima").apply()
        // Mandatory updates go through onUpdateAvailable, which cancels and joins the previous job
        // itself; optional ones start their download below.
        if (modeFlow.value == ModoDeActualizacion.Modo.OBLIGATORIA) {
            // With an install prompt outstanding, the current download is cancelled and forgotten
            // before a new one starts.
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
            // The screens move the offer to its download phase.
            faseDescarga.value = FaseDescarga.DESCARGA
            // True when the active download has shown no progress for two minutes, as
            // isDownloadInProgress measures it.
            val sameVerDownloading = downloadJob?.isActive == true && isDownloadInProgress()
            if (sameVerDownloading) {
                // Only logs and tags lastResult "atasco"; the stuck job is cancelled by the
                // replacement started below.
                abortStalledDownload("descarga")
            }
            // A new download starts when there is none, the last one ended, or it is stuck; a
            // healthy running download is left alone.
            if (downloadJob == null || downloadJob?.isActive != true || sameVerDownloading) {
                downloadVersionCode = manifestContent.versionCode
                val priorJob = downloadJob
                // The new job first cancels and joins the one before it, so two downloads do not
                // overlap.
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
        // Acts only when the current state belongs to the test channel and offers an APK.
        val emitidas = updateState.value.takeIf { CanalDePruebas.esDeLasPruebas(it) } ?: return
        val apk = ModoDeActualizacion.apk(emitidas) ?: return
        Log.w("ETV_UPDATE", "salir del programa de pruebas: se suelta la vc=${apk.versionCode}")
        // UpToDate is published at once and the offer is hidden; clean-up of that APK runs in the
        // background.
        stateHolder.setState(UpdateState.UpToDate)
        mostrandoOferta.value = false
        faseDescarga.value = FaseDescarga.NINGUNA
        scope.launch { pendingApkCleanup(apk) }
    }

    /**
     * En modo obligatorio, si el manifiesto actual trae la misma versión con otro sha256,
     * se relanza la descarga de ese APK.
     */
    fun refreshObligatoryDownload(apkAfected: ApkInfo) {
        // Mandatory mode only; any other mode returns without effect.
        if (modeFlow.value != ModoDeActualizacion.Modo.OBLIGATORIA) return
        val manifestContent = ModoDeActualizacion.apk(updateState.value) ?: return
        // Same versionCode with another sha256, compared ignoring case; for example version 42
        // republished with a new hash. Any other combination returns at once.
        val refreshed = manifestContent.takeIf {
            it.versionCode == apkAfected.versionCode &&
                !it.sha256.equals(apkAfected.sha256, ignoreCase = true)
        } ?: return
        // The current download is cancelled and joined before the refreshed build is fetched in a
        // scope job.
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
        // With a session id the downloader says whether Android still holds the session; a
        // file-mode ready state counts as alive while its file exists.
        val sessionId = state.sesion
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
        // A null recheck hook means no manifest search ran in this process; it is handled as no
        // answer.
        val emitidas = UpdateCheckHooks.recheck
        // The reread gets 5 seconds; a timeout yields null, which is also treated as no answer.
        val actual = if (emitidas == null) null else withTimeoutOrNull(5000L) { rereadManifest(emitidas) }
        val actualApk = actual?.let { ModoDeActualizacion.apk(it) }
        // NO_CONTESTA when no state came back, RETIRADA when it offers no APK, INSTALAR when
        // version and hash both match, OTRA in any other case.
        val veredicto = when {
            actual == null -> ResultadoVerificacion.NO_CONTESTA
            actualApk == null -> ResultadoVerificacion.RETIRADA
            actualApk.versionCode == aInstalar.versionCode &&
                actualApk.sha256.equals(aInstalar.sha256, ignoreCase = true) ->
                ResultadoVerificacion.INSTALAR
            else -> ResultadoVerificacion.OTRA
        }
        // The only path that returns true; every other verdict abandons this APK below.
        if (veredicto == ResultadoVerificacion.INSTALAR) return true

        Log.w(
            "ETV_UPDATE",
            "instalar: al releer el manifiesto, ${veredicto.name.lowercase()} (vc=${aInstalar.versionCode}" +
                (if (emitidas == null) ", sin búsqueda en este proceso" else "") +
                ") → no se instala y su sesión se abandona",
        )
        runCatching {
            Telemetry.logAction(
                "actualizacion:relectura:${veredicto.name.lowercase()}:${aInstalar.versionCode}".take(64),
            )
        }
        // El staging o la sesión del APK descartado se abandona.
        val sesion = readyToInstall?.sesion
        // A file-mode staging file is deleted instead, with any failure ignored.
        if (sesion != null) downloader.abandonarSesion(sesion)
        else readyToInstall?.apkFile?.let { runCatching { it.delete() } }
        // Las sesiones guardadas de esta misma versión también se abandonan.
        downloader.sesionGuardada()?.let { (id, vc) ->
            if (vc == aInstalar.versionCode) downloader.abandonarSesion(id)
        }
        downloader.sesionAMediasGuardada()?.let { (id, vc) ->
            if (vc == aInstalar.versionCode) downloader.abandonarSesion(id)
        }
        // The repository's pending APK is cleared only when it is this version.
        val prepared = repository.loadPendingApk()
        if (prepared != null && prepared.versionCode.toLong() == aInstalar.versionCode) {
            repository.clearPendingApk()
        }
        // With an answer, the download state is reset and the fresh manifest state published, so
        // the screens follow it.
        if (actual != null) {
            downloadController.reset()
            stateHolder.setState(actual)
        } else {
            // Sin respuesta del manifiesto se informa como fallo de red.
            errorVersionCode = aInstalar.versionCode
            downloadController.publish(
                DownloadState.Error(ErrorReason.NETWORK, detail = RedStatus.SIN_RED),
            )
            // An optional offer on screen goes back to its download phase so the network error
            // shows with it.
            if (modeFlow.value != ModoDeActualizacion.Modo.OBLIGATORIA && mostrandoOferta.value) {
                faseDescarga.value = FaseDescarga.DESCARGA
            }
        }
        return false
    }

    /** El APK que el manifiesto ofrece ahora mismo es exactamente el indicado. */
    fun isSameAsInstalled(manifestContent: ApkInfo): Boolean {
        // False whenever nothing is offered; otherwise version and case-insensitive hash must both
        // match.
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
        // Acts only when pendingStamp.millis equals this versionCode and a download is active;
        // every other case returns false and the caller continues.
        if (pending != null && pending.millis == manifestContent.versionCode) {
            if (downloadJob?.isActive == true) {
                // No room: an INSUFFICIENT_STORAGE error with the missing megabytes is published
                // and the caller stops.
                if (!fitsNow(manifestContent)) {
                    downloadController.publish(
                        DownloadState.Error(
                            ErrorReason.INSUFFICIENT_STORAGE,
                            missingSessionMegas(manifestContent),
                        ),
                    )
                    return true
                }
                // Room: the running download is cancelled, the stamp dropped, and false lets
                // processApk start it afresh.
                downloadJob?.cancel()
                pendingStamp = null
            }
        }
        return false
    }

    // From UpdateController.3.kt, whose constructor was:
    // class UpdateController(
    //     context: Context,
    //     private val scope: CoroutineScope,
    //     private val downloader: UpdateDownloader,
    // )

    val state: StateFlow<DownloadState> = downloadController.state

    private val downloadRequests = MutableStateFlow(0L)
    private val autoDownloadFlow = MutableStateFlow(0)

    @Volatile private var bloqueoHastaMs: Long? = null

    /**
     * The coroutine running installReady; checked and replaced under lock by launchInstall.
     */
    @Volatile private var installJob: Job? = null
    private var waitJob: Job? = null
    @Volatile private var retryDelayMillis: Long? = null
    private var attempts2 = 0

    /**
     * elapsedRealtime at which launchInstall last started a launch; the reference for its stall
     * check.
     */
    @Volatile private var installLaunchedAtMs = 0L
    /**
     * While this is zero, launchInstall never replaces a running launch, because the stall test
     * needs a positive value.
     */
    @Volatile private var installStallMillis = 0L
    /**
     * Refreshed on every progress callback; abortStalledDownload reports the seconds since it.
     */
    @Volatile private var downloadStartMillis = 0L
    /**
     * Last reason a download was cut, used as the reason for a Cancelled result.
     */
    @Volatile private var lastResult: String? = null

    /**
     * Wall-clock source for todayIndex.
     */
    @Volatile private var clock: () -> Long = { System.currentTimeMillis() }

    /**
     * Three preference files opened lazily: the daily whole-download count, the installer's launch
     * and refusal record, and the rejected-APK record.
     */
    private val countdownFlow = lazy { context.getSharedPreferences("etv_descargas_automaticas", 0) }
    private val deliveredPrefs = lazy { context.getSharedPreferences("etv_instalador", 0) }
    private val cachedPrefs = lazy { context.getSharedPreferences("etv_apk_rechazada", 0) }

    /**
     * The holder of the current retryWhenSpaceFrees waiter; each waiter clears only its own.
     */
    @Volatile private var activeRequest: TimestampHolder? = null

    fun canDownloadNow(apkInfo: ApkInfo): Boolean {
        // A ready state, if there is one, decides whether the APK is already here.
        val install = downloadController.state.value as? DownloadState.ReadyToInstall
        val downloader2 = downloader
        // With a ready state, whether its session or staging file survives; without one, whether
        // the offered file exists on disk.
        val archivoAqui = if (install != null) isInstallSessionActive(install) else downloader2.apkFileFor(apkInfo).exists()
        val conSesion = usaSesiones()
        // File mode asks the downloader; session mode computes the shortfall against the session
        // space.
        val tieneEspacio = if (!conSesion) downloader2.hayEspacioParaInstalar(apkInfo) else run {
            val libre = downloader2.espacioParaLaSesion()
            val mb = apkInfo.sizeBytes
            val piezas = apkInfo.piezasParaElEspacio()
            // Resuming a session with the file already written needs less room than a fresh download
            val antesDePedir = if (install != null && install.sesion != null && archivoAqui) {
                // Resuming needs size + pieces + a fixed 10 MiB minus free space; for a 100 MiB
                // APK, no pieces and 105 MiB free, 5 MiB is missing, so there is no room. Unknown
                // free space or size counts as room.
                if (libre == null || mb <= 0L) 0L else max(mb + max(piezas, 0L) + 10_485_760L - libre, 0L)
            } else {
                if (libre == null) 0L else {
                    // A fresh download needs twice the size + pieces + a fixed 50 MiB: 100 MiB APK
                    // with 20 MiB of pieces and 260 MiB free leaves 270 − 260 = 10 MiB missing.
                    // Negative pieces count as zero.
                    val pide = if (mb <= 0L) 0L else mb * 2L + max(piezas, 0L) + 52_428_800L
                    max(pide - libre, 0L)
                }
            }
            antesDePedir == 0L
        }
        if (!tieneEspacio) return false
        // Past the space check, only an earlier ESPACIO refusal of this version can still block;
        // without one the answer is true.
        val session = currentSession()?.takeIf { m: InstallRejection -> m.versionCode == apkInfo.versionCode && m.motivo == AvisoEstado.ESPACIO } ?: return true
        // An unknown free-space figure at refusal counts as 0.
        val freeBytes = session.freeBytes ?: 0L
        val assignableBytes = session.assignableBytes
        val libreAhora = downloader2.espacioLibre()
        val asignableAhora = downloader2.espacioAsignable()
        val archivoMas = apkInfo.sizeBytes.coerceAtLeast(0L)
        // When the APK is not here yet, its size must be found again on top of the growth asked
        // for below.
        val extra = if (archivoAqui) 0L else archivoMas
        // Space must have grown past what was free when the install was last refused
        val noCabe = if (assignableBytes != null && asignableAhora != null) asignableAhora - extra < assignableBytes + archivoMas
        else libreAhora != null && libreAhora - extra < freeBytes + archivoMas
        // Refused at 500 MiB assignable with a 100 MiB APK: with the file here, 600 MiB assignable
        // are needed now, without it 700. Assignable figures are used only when both exist;
        // otherwise free space, and an unmeasured free space counts as fitting.
        return !noCabe
    }

    fun isDeliveredVersion(versionCode: Long): Boolean {
        // An absent "entregada_vc" reads as -1 and matches no real version; instalar removes it on
        // every launch.
        val prefs = deliveredPrefs()
        return prefs.getLong("entregada_vc", -1L) == versionCode
    }

    fun todayIndex(): Long {
        // Whole days since the epoch at 86 400 000 ms per day, so 172 800 000 ms gives day 2.
        val timeNow = clock()
        return timeNow / 86400000L
    }

    fun countDownloadedToDisk(versionCode: Long) {
        val entry = leerUltimo()
        val day = todayIndex()
        // The count starts again at 0 for another version or another day; the entry is stored as
        // "vc|day|count".
        val count = if (entry != null && entry.versionCode == versionCode && entry.day == day) entry.count else 0
        val nuevo = count + 1
        // commit writes the count synchronously before the download goes on.
        countdownFlow().edit().putString("ultima", "$versionCode|$day|$nuevo").commit()
        Log.w("ETV_UPDATE", "descarga entera $nuevo de hoy de la vc=$versionCode: contada (en disco)")
    }

    fun abortStalledDownload(quienAvisa: String) {
        // Seconds since the last progress tick, or since boot when no progress was reported yet,
        // because downloadStartMillis starts at 0.
        val minS = (SystemClock.elapsedRealtime() - downloadStartMillis) / 1000L
        Log.w("ETV_UPDATE", "$quienAvisa parada $minS s sin avanzar: se corta y empieza otra")
        // Cancels nothing itself; callers cancel or replace the job, and the tag names the reason
        // in the Cancelled report.
        lastResult = "atasco"
        runCatching { Telemetry.logAction("recuperacion:actualizacion.atascada:$quienAvisa".take(64)) }
    }

    fun missingSessionMegas(apkInfo: ApkInfo): Long? {
        // Null in file mode: the shortfall is only computed for sessions.
        if (!usaSesiones()) return null
        val libre = downloader.espacioParaLaSesion()
        val mb = apkInfo.sizeBytes
        val piezas = apkInfo.piezasParaElEspacio()
        // The fresh-download formula of canDownloadNow: twice the size + pieces + 50 MiB, minus
        // the session space; unknown session space means nothing is missing.
        val falta = if (libre == null) 0L else {
            val pide = if (mb <= 0L) 0L else mb * 2L + max(piezas, 0L) + 52_428_800L
            max(pide - libre, 0L)
        }
        // Rounds up to whole MiB: 1 byte missing gives 1, 1 048 577 bytes give 2; nothing missing
        // returns null.
        val megas = if (falta <= 0L) 0L else (falta + 1048575L) / 1048576L
        return if (megas > 0L) megas else null
    }

    fun fitsNow(apkInfo: ApkInfo): Boolean {
        val downloader2 = downloader
        val libreSesion = downloader2.espacioParaLaSesion()
        // A partly written session for this APK means the resume formula applies.
        val aMedias = usaSesiones() && downloader2.sesionAMedias(apkInfo) != null
        val piezas = apkInfo.piezasParaElEspacio()
        // Three cases: resume (size + pieces + 10 MiB), fresh session (twice the size + pieces +
        // 50 MiB), or the downloader's own check in file mode.
        val cabe = if (aMedias) {
            val mb = apkInfo.sizeBytes
            val falta = if (libreSesion == null || mb <= 0L) 0L else max(mb + max(piezas, 0L) + 10_485_760L - libreSesion, 0L)
            falta == 0L
        } else if (usaSesiones()) {
            val mb = apkInfo.sizeBytes
            val falta = if (libreSesion == null) 0L else {
                val pide = if (mb <= 0L) 0L else mb * 2L + max(piezas, 0L) + 52_428_800L
                max(pide - libreSesion, 0L)
            }
            falta == 0L
        } else downloader2.hasEnoughSpace(apkInfo)

        // The figure logged as "pide"; outside the resume case it uses the fresh-session formula
        // even in file mode.
        val pide = if (aMedias) {
            val mb = apkInfo.sizeBytes
            if (mb > 0L) mb + max(piezas, 0L) + 10_485_760L else 0L
        } else {
            val mb = apkInfo.sizeBytes
            if (mb > 0L) mb * 2L + max(piezas, 0L) + 52_428_800L else 0L
        }

        // Figures below are logged in MB
        val megabyte = 1048576L
        // An unknown figure becomes −1 bytes, which divides to 0 MB in the log.
        val libresMb = (downloader2.espacioLibre() ?: -1L) / megabyte
        val asignablesMb = (libreSesion ?: -1L) / megabyte
        val pideMb = pide / megabyte
        val apkMb = apkInfo.sizeBytes / megabyte
        val tipo = apkInfo.tipo ?: "completa"
        val piezasMb = piezas / megabyte
        val conSesion = usaSesiones()
        val reservaMb = (downloader2.reservaDeAndroid() ?: -1L) / megabyte
        val arranqueS = SystemClock.elapsedRealtime() / 1000
        Log.w(
            "ETV_UPDATE",
            "espacio para bajar vc=${apkInfo.versionCode}: libres=$libresMb MB \u00b7 asignables=$asignablesMb MB \u00b7 pide=$pideMb" +
                " MB \u00b7 apk=$apkMb MB ($tipo) \u00b7 piezas=$piezasMb MB \u00b7 sesion=$conSesion \u00b7 a medias=$aMedias" +
                " \u00b7 reserva=$reservaMb MB \u00b7 arranque=$arranqueS s \u00b7 cabe=$cabe"
        )
        // No room: false, with the figures above already logged.
        if (!cabe) return false

        // As in canDownloadNow, an earlier ESPACIO refusal of this version needs space to have
        // grown; here the APK size is always subtracted, whether or not the file is already here.
        val sesion = currentSession()?.takeIf { m: InstallRejection -> m.versionCode == apkInfo.versionCode && m.motivo == AvisoEstado.ESPACIO } ?: return true
        val freeBytes = sesion.freeBytes ?: 0L
        val assignableBytes = sesion.assignableBytes
        val libreAhora = downloader2.espacioLibre()
        val asignableAhora = downloader2.espacioAsignable()
        val archivoMas = apkInfo.sizeBytes.coerceAtLeast(0L)
        // Refused at 300 MiB assignable with a 50 MiB APK: 400 MiB assignable are needed now.
        // Without both assignable figures, free space decides, and an unmeasured free space counts
        // as fitting.
        return if (assignableBytes != null && asignableAhora != null) asignableAhora - archivoMas >= assignableBytes + archivoMas
        else libreAhora == null || libreAhora - archivoMas >= freeBytes + archivoMas
    }

    suspend fun retryWhenSpaceFrees(apkInfo: ApkInfo) {
        // A new holder for each call identifies this waiter in activeRequest.
        val yo = TimestampHolder(apkInfo.versionCode)
        activeRequest = yo
        var intentos = 0
        try {
            // Each round waits for FlowWaiter, then 30 s, then checks again; if it already fits
            // there is no wait at all.
            while (!fitsNow(apkInfo)) {
                FlowWaiter.awaitReady()
                delay(30_000L)
                intentos++
            }
        } finally {
            // Compared by identity, so a newer waiter's holder is not cleared by this one.
            if (activeRequest === yo) activeRequest = null
        }
        // Recovery is logged only when at least one wait happened, with the number of rounds.
        if (intentos > 0) {
            runCatching { Telemetry.logAction("recuperacion:actualizacion.sin_espacio:$intentos:ok") }
        }
    }

    fun launchInstall(force: Boolean): Boolean {
        // False only when no download is ready; every other path returns true, meaning a launch is
        // running or on its way.
        val install = downloadController.state.value as? DownloadState.ReadyToInstall ?: return false
        // While the line in front of Android's prompt holds its turn, the prompt is already coming,
        // so this reports success without launching a second time.
        if (LineaDeInstalador.ocupada.value) {
            Log.w(
                "ETV_UPDATE",
                "instalar: la l\u00ednea antes del aviso de Android est\u00e1 delante: el aviso ya va a salir, no se lanza otra vez"
            )
            return true
        }
        // A forced call cancels the pending waitJob.
        if (force) {
            waitJob?.cancel()
        }
        synchronized(lock) {
            val job = installJob
            if (job != null && job.isActive) {
                val now = SystemClock.elapsedRealtime()
                val startedAt = installLaunchedAtMs
                val stallMillis = installStallMillis
                // A running install launch is only replaced once it has been stuck long enough
                if (!(stallMillis > 0L && startedAt > 0L && now - startedAt >= stallMillis)) {
                    return true
                }
                // The stuck launch is logged as a stall and cancelled before a new one starts.
                abortStalledDownload("instalar")
                job.cancel()
            }
            // The start time is taken before the job is launched, so the stall clock measures this
            // launch.
            installLaunchedAtMs = SystemClock.elapsedRealtime()
            _launchState.value = LaunchState.LANZANDO
            // force is passed on as installReady's manual flag.
            installJob = scope.launch { installReady(install, force) }
            return true
        }
    }

    private fun countdownFlow(): SharedPreferences = countdownFlow.value

    fun deliveredPrefs(): SharedPreferences = deliveredPrefs.value

    private fun cachedPrefs(): SharedPreferences = cachedPrefs.value

    fun currentSession(): InstallRejection? {
        val guardado = deliveredPrefs().getString("negativa", null) ?: return null
        // Parses "negativa", stored as "vc|motivo|free|assignable|code": "42|ESPACIO|104857600||"
        // gives vc 42, ESPACIO, free 104857600, assignable null, code null. A malformed entry
        // gives null instead of throwing.
        return runCatching {
            val partes = guardado.split("|")
            InstallRejection(
                versionCode = partes[0].toLong(),
                motivo = AvisoEstado.valueOf(partes[1]),
                freeBytes = partes[2].toLongOrNull(),
                assignableBytes = partes[3].toLongOrNull(),
                code = partes.getOrNull(4)?.takeIf { it.isNotBlank() },
            )
        }.getOrNull()
    }

    /** Re-downloads of a rejected APK so far. */
    var contadorReintentos = 0

    fun readLastDownload(): RejectedApk? {
        val crudo = cachedPrefs().getString("ultima", null) ?: return null
        val partes = crudo.split(';')
        // The record is "vc;sha256;motivo;day;timesThatDay" as instalarApk writes it; any other
        // field count or a non-numeric number gives null.
        if (partes.size != 5) return null
        return RejectedApk(
            versionCode = partes[0].toLongOrNull() ?: return null,
            sha256 = partes[1], motivo = partes[2],
            dia = partes[3].toLongOrNull() ?: return null,
            vecesDelDia = partes[4].toIntOrNull() ?: return null,
        )
    }

    fun toResultStatus(result: DownloadResult): Triple<String, String?, Int?>? {
        // Maps a result to outcome, reason and server code for reportar; SinSesion gives null, so
        // that attempt is not reported.
        return when (result) {
            is DownloadResult.Success, is DownloadResult.EnSesion -> Triple("ok", null, null)
            is DownloadResult.SinSesion -> null
            is DownloadResult.InsufficientStorage -> Triple("fallo", "sin_espacio", null)
            is DownloadResult.Cancelled -> Triple("cancelado", lastResult ?: "cancelada", null)
            is DownloadResult.ChecksumMismatch -> Triple("fallo", "huella", null)
            is DownloadResult.NetworkError -> Triple("fallo", ErrorReporter.reasonFor(result.cause), null)
            is DownloadResult.DiskError -> {
                // The message, or the class name when there is none, of up to eight causes in the
                // chain, joined by spaces.
                val causaCorta = generateSequence(result.cause) { it.cause }
                    .take(8)
                    .joinToString(" ") { it.message ?: it.javaClass.simpleName }
                // Checked in this order, so a chain mentioning both ENOENT and ENOSPC is reported
                // as disco_carpeta.
                val etiqueta = when {
                    "ENOENT" in causaCorta -> "disco_carpeta"
                    "ENOSPC" in causaCorta || "No space left" in causaCorta -> "disco_lleno"
                    else -> "disco_escritura"
                }
                Triple("fallo", etiqueta, null)
            }
            is DownloadResult.ServerError -> Triple("fallo", "servidor", result.code)
        }
    }

    // From UpdateController.kt
    @Volatile
    var fetchSeq: Int = 0

    /**
     * Espera a que haya espacio para instalar [apkInfo], reintentando cada 30 s.
     * Si ya había una sesión ESPACIO para esta versión, la primera comprobación se salta.
     * Al recuperarse tras al menos una espera se registra la recuperación.
     */
    suspend fun waitForInstallSpace(apkInfo: ApkInfo) {
        // Counts the 30 s waits, for the recovery log.
        var waitAttempts = 0
        val session = currentSession()
        // An earlier ESPACIO refusal of this version forces at least one wait before the first
        // check.
        var hadEspaciSession = session != null &&
            session.versionCode == apkInfo.versionCode &&
            session.motivo == Avisos.ESPACIO
        // No limit on rounds: only enough space or cancellation ends the loop.
        while (true) {
            if (!hadEspaciSession && canDownloadNow(apkInfo)) {
                if (waitAttempts > 0) {
                    runCatching {
                        Telemetry.logAction("recuperacion:actualizacion.sin_espacio_instalar:$waitAttempts:ok")
                    }
                }
                return
            }
            FlowWaiter.awaitReady()
            // After the first wait the refusal no longer skips checks; canDownloadNow still
            // applies its own refusal rule.
            hadEspaciSession = false
            delay(30000)
            waitAttempts++
        }
    }

    // From ApkUpdateManager.kt
    /** Último momento (SystemClock.elapsedRealtime) con actividad de la descarga. */
    @Volatile
    var ultimaActividadMs = 0L
    /** Verdadero mientras se espera un reintento de una actualización obligatoria. */
    @Volatile
    var esperandoReintento = false
    /**
     * Set at the start of each download attempt.
     */
    @Volatile
    var inicioDescargaMs = 0L
    /** versionCode que se baja aunque ya se haya llegado al tope de descargas del día. */
    @Volatile
    var versionForzada: Long? = null
    /**
     * Cleared at the start of each attempt.
     */
    @Volatile
    var detalleDescarga: String? = null
    /** Instante en que empezó el intento de descarga en curso; 0 = ninguno. */
    @Volatile
    var inicioIntentoMs = 0L
    /**
     * The version descargar is working on; cleared when its job completes, unless a later call
     * took another version meanwhile.
     */
    @Volatile
    var versionEnCurso: Long? = null
    /**
     * Consecutive failures; reset when descargar starts and set by anotarFallo.
     */
    var fallosSeguidos = 0
    /** Instante (System.currentTimeMillis) del próximo reintento programado; null si no hay ninguno. */
    val proximoReintento = MutableStateFlow<Long?>(null)

    /**
     * Descarga [info] y, si sale bien, lanza su instalación. Si es [obligatoria], espera a la red pública,
     * reintenta según [RetrySchedule] y, agotada la lista, sigue reintentando con espera creciente.
     */
    suspend fun descargar(info: ApkInfo, obligatoria: Boolean) {
        // Espera como mucho 5 min a que el arranque compare el catálogo
        val esperado: Long = StartupCatalogGate.awaitComparison(300_000L, 1_000L)
        // StartupCatalogGate counts waiters; this call takes one off when its job completes, or at
        // once when there is no job, never going below zero.
        val job = coroutineContext[Job]
        if (job != null) {
            job.invokeOnCompletion {
                synchronized(StartupCatalogGate) {
                    if (StartupCatalogGate.waiters > 0) StartupCatalogGate.waiters--
                }
            }
        } else {
            synchronized(StartupCatalogGate) {
                if (StartupCatalogGate.waiters > 0) StartupCatalogGate.waiters--
            }
        }
        // esperado is the milliseconds actually waited; only a real wait is logged.
        if (esperado > 0L) {
            Log.w("ETV_UPDATE", "La descarga esperó $esperado ms a la comparación del catálogo del inicio")
            runCatching {
                Telemetry.logAction("actualizacion:espera_al_catalogo:${esperado / 1000}s".take(64))
            }
        }
        // A new call resets the failure streak and marks activity for the stall check.
        versionEnCurso = info.versionCode
        fallosSeguidos = 0
        ultimaActividadMs = SystemClock.elapsedRealtime()
        // Recorded before any early return, so each call that gets here is logged.
        UpdateAttemptLog.record(context, info.versionCode)
        downloader.empiezaElIntento()
        // Cleared on completion only if no later call took the field over with another version.
        coroutineContext[Job]?.invokeOnCompletion {
            if (versionEnCurso == info.versionCode) versionEnCurso = null
        }
        // A session or cached file already valid for this version skips the download and goes
        // straight to installing.
        if (usaSesiones()) {
            val sesion = downloader.sesionPreparada(info)
            if (sesion != null) {
                instalarSesion(sesion, info)
                return
            }
        } else {
            val cacheado = downloader.cachedApkIfValid(info)
            if (cacheado != null) {
                instalarApk(cacheado, info)
                return
            }
        }

        // With no partial session, session mode drops all sessions; with one, its id is passed to
        // the downloader, and all sessions are dropped if the APK still does not fit.
        val sesionAMedias = if (usaSesiones()) downloader.sesionAMedias(info)?.first else null
        if (sesionAMedias == null) {
            if (usaSesiones()) downloader.abandonarSesiones()
        } else {
            downloader.abandonarSesiones(sesionAMedias)
            if (!fitsNow(info)) downloader.abandonarSesiones()
        }
        if (!fitsNow(info)) {
            // Recién encendido: se da tiempo a que Android borre las copias viejas de su instalador
            var restante = 180_000L - SystemClock.elapsedRealtime()
            if (restante < 0L) restante = 0L
            // Waits only while less than 3 minutes have passed since boot; 60 s after boot the
            // wait is 120 s.
            if (restante > 0L) {
                Log.w(
                    "ETV_UPDATE",
                    "espacio: recién encendido, se espera ${restante / 1000} s a que Android borre las copias viejas de su instalador"
                )
                delay(restante)
            }
        }
        // Still no room: the failure is counted, announced and shown, then this suspends until it
        // fits before going on.
        if (!fitsNow(info)) {
            anotarFallo(UpdateFailure.SIN_ESPACIO, 0)
            avisarSinEspacio("descarga")
            downloadController.publish(DownloadState.Error(ErrorReason.INSUFFICIENT_STORAGE, missingSessionMegas(info)))
            retryWhenSpaceFrees(info)
        }

        // Only mandatory downloads have a retry list; an optional one stops at the first failure
        // that reaches the end of the loop.
        val reintentos: List<Long> = if (obligatoria) RetrySchedule.delays() else emptyList()
        var intentoBackoff = 0
        var reintento = 0
        var motivo: ErrorReason? = null
        // Each turn is one attempt: wait for the network, check the daily cap, download, then
        // install, retry or stop.
        while (true) {
            // Mandatory waits as long as it takes for the public network; optional gives up after
            // 30 s and reports sin_red.
            if (obligatoria) {
                downloader.esperarRedPublica(Long.MAX_VALUE)
            } else if (!downloader.esperarRedPublica(30_000L)) {
                anotarFallo(UpdateFailure.RED, 0)
                downloadController.publish(DownloadState.Error(ErrorReason.NETWORK, detail = ErrorDetail.SIN_RED))
                reportar(info, "fallo", "sin_red", null, SystemClock.elapsedRealtime())
                return
            }

            // A forced version bypasses the daily cap and is not counted toward it.
            val fijada = versionForzada == info.versionCode
            val conteo = leerUltimo()
            val versionCode = info.versionCode
            val dia = todayIndex()
            // Whole downloads of this version today, 0 when the stored entry is for another
            // version or day.
            val descargasHoy = conteo?.takeIf { it.versionCode == versionCode && it.day == dia }?.count ?: 0
            if (!DownloadQuota.permite(descargasHoy, fijada)) {
                Log.w(
                    "ETV_UPDATE",
                    "descarga: ya van $descargasHoy descargas enteras de la vc=${info.versionCode} hoy: no se vuelve a bajar sola (tope)"
                )
                runCatching {
                    Telemetry.logAction("recuperacion:actualizacion.tope:$descargasHoy:${info.versionCode}".take(64))
                }
                // The error shown is the last reason seen in this call, or NETWORK when there was
                // none.
                downloadController.publish(DownloadState.Error(motivo ?: ErrorReason.NETWORK))
                return
            }

            // Progress starts at zero of the expected size.
            downloadController.publish(DownloadState.Downloading(0L, info.sizeBytes))
            ultimaActividadMs = SystemClock.elapsedRealtime()
            inicioDescargaMs = SystemClock.elapsedRealtime()
            StatusBoard.put("descarga", 0)
            // Progress callback from the downloader; attempts2 keeps the last percentage for the
            // status board.
            val alProgresar: suspend (Long, Long) -> Unit = { leidos, total ->
                // 30 de 120 dan 25; un total de cero o menos deja el anterior.
                if (total > 0L) attempts2 = ((leidos * 100) / total).toInt().coerceIn(0, 100)
                StatusBoard.put("descarga", attempts2)
                // Both times restart on every progress call.
                downloadStartMillis = SystemClock.elapsedRealtime()
                ultimaActividadMs = SystemClock.elapsedRealtime()
                downloadController.publish(DownloadState.Downloading(leidos, total))
            }
            // Set once this attempt is counted, so it is not counted twice.
            var yaContada = false
            // Called by the downloader when it starts from byte zero: the attempt counts toward
            // today's cap right away, unless the version is forced.
            val alEmpezarDeCero: suspend () -> Unit = {
                if (!fijada && !yaContada) {
                    countDownloadedToDisk(info.versionCode)
                    yaContada = true
                }
            }
            detalleDescarga = null
            inicioIntentoMs = SystemClock.elapsedRealtime()
            // Session mode writes straight into a PackageInstaller session; file mode writes the
            // APK file.
            val result: DownloadResult = if (usaSesiones()) {
                downloader.downloadIntoSession(info, alProgresar, alEmpezarDeCero)
            } else {
                downloader.download(info, alProgresar, alEmpezarDeCero)
            }

            // Start time read before the field is reset, for the duration in the report.
            val desde = inicioIntentoMs
            inicioIntentoMs = 0L
            val resumen = toResultStatus(result)
            if (resumen != null) {
                val (resultado, motivoReporte, codigo) = resumen
                reportar(info, resultado, motivoReporte, codigo, desde)
            }
            downloader.empiezaElIntento()
            // A forced version is honoured for one attempt only.
            if (fijada) versionForzada = null
            // Una descarga entera de verdad (no servida desde la caché) cuenta para el tope del día
            val descargaNueva = result is DownloadResult.Success && !result.fromCache ||
                result is DownloadResult.EnSesion && !result.fromCache ||
                result is DownloadResult.ChecksumMismatch
            // Counted here only if the zero-start callback has not already counted it.
            if (descargaNueva && !fijada && !yaContada) {
                countDownloadedToDisk(info.versionCode)
            }
            // Remembered so that a later stop at the cap reports CHECKSUM_MISMATCH.
            if (result is DownloadResult.ChecksumMismatch) motivo = ErrorReason.CHECKSUM_MISMATCH
            ultimaActividadMs = SystemClock.elapsedRealtime()

            // Success and EnSesion end the loop by installing; SinSesion retries at once, now in
            // file mode because sesionesRotas is set; lack of space waits and retries; Cancelled
            // ends quietly.
            when (result) {
                is DownloadResult.Success -> {
                    downloadController.publish(DownloadState.VerifyingSha256)
                    instalarApk(result.apkFile, info)
                    return
                }
                is DownloadResult.EnSesion -> {
                    downloadController.publish(DownloadState.VerifyingSha256)
                    instalarSesion(result.sesion, info)
                    return
                }
                is DownloadResult.SinSesion -> {
                    // continue skips the retry delay and does not use up a retry.
                    alFallarLaSesion(result.cause, info.versionCode)
                    continue
                }
                is DownloadResult.InsufficientStorage -> {
                    anotarFallo(UpdateFailure.SIN_ESPACIO, fallosSeguidos)
                    avisarSinEspacio("descarga")
                    downloadController.publish(
                        DownloadState.Error(ErrorReason.INSUFFICIENT_STORAGE, missingSessionMegas(info))
                    )
                    // The retry after space frees does not advance the retry index.
                    retryWhenSpaceFrees(info)
                    continue
                }
                is DownloadResult.Cancelled -> return
                else -> {}
            }

            // The remaining results map to failure kind, error reason and detail.
            val fallo: Triple<UpdateFailure, ErrorReason, ErrorDetail?> = when (result) {
                is DownloadResult.ChecksumMismatch ->
                    Triple(UpdateFailure.SHA256, ErrorReason.CHECKSUM_MISMATCH, null)
                is DownloadResult.NetworkError -> {
                    Log.w("ETV_UPDATE", "descarga: ${result.cause.message}")
                    Triple(UpdateFailure.RED, ErrorReason.NETWORK, ErrorDetail.SIN_RED)
                }
                is DownloadResult.DiskError -> {
                    val simpleName = result.cause.javaClass.simpleName
                    val message = result.cause.message
                    Log.w(
                        "ETV_UPDATE",
                        "descarga: falló al escribir en el aparato ($simpleName $message)"
                    )
                    runCatching {
                        Telemetry.logAction(("actualizacion:disco:" + result.cause.javaClass.simpleName).take(64))
                    }
                    // Disk errors are shown with the NETWORK reason and a DISCO detail.
                    Triple(UpdateFailure.DISCO, ErrorReason.NETWORK, ErrorDetail.DISCO)
                }
                is DownloadResult.ServerError -> {
                    Log.w("ETV_UPDATE", "descarga: el servidor contestó ${result.code}")
                    Triple(UpdateFailure.SERVIDOR, ErrorReason.NETWORK, ErrorDetail.SERVIDOR)
                }
                else -> throw NoWhenBranchMatchedException()
            }
            // fallosSeguidos carries the streak across attempts.
            anotarFallo(fallo.first, fallosSeguidos)
            val siguiente = reintento + 1
            // If the list held two delays, failures 1 and 2 would wait those and failure 3 would
            // find no entry.
            val espera = reintentos.getOrNull(reintento)
            // List used up (at once for optional downloads): the error is published, and an
            // optional download stops here.
            if (espera == null) {
                downloadController.publish(DownloadState.Error(fallo.second, detail = fallo.third))
                if (!obligatoria) return
                // Agotada la lista: espera creciente con algo de azar, sin fin
                FlowWaiter.awaitReady()
                // The backoff step advances by one per pause, with a random fraction for jitter.
                val pausa = RetryBackoff.jitteredDelay(intentoBackoff++, kotlin.random.Random.nextDouble())
                // Wall-clock time of the next try, published for the screens and cleared even if
                // the wait is cancelled.
                proximoReintento.value = System.currentTimeMillis() + pausa
                try {
                    delay(pausa)
                    FlowWaiter.awaitReady()
                } finally {
                    proximoReintento.value = null
                }
                runCatching {
                    Telemetry.logAction("recuperacion:actualizacion.descarga:$intentoBackoff:reintenta")
                }
                reintento = siguiente
                continue
            }
            // Logged counting from one: the first retry is "reintento 1".
            Log.w("ETV_UPDATE", "obligatoria: reintento $siguiente dentro de ${espera / 1000} s")
            // True only during this delay, reset even on cancellation.
            esperandoReintento = true
            try {
                delay(espera)
            } finally {
                esperandoReintento = false
            }
            reintento = siguiente
        }
    }

    // From ApkUpdateManager.2.kt, whose constructor was:
    // class ApkUpdateManager(
    //     val context: Context,
    //     val descargas: DownloadStateStore,
    //     val downloader: UpdateDownloader,
    //     val installer: UpdateInstaller,
    //     val instalador: InstaladorDeApk,
    //     val scope: CoroutineScope,
    //     val estado: StateFlow<UpdateState>,
    //     val modo: StateFlow<ModoDeActualizacion.Modo>,
    // )
    val aviso = MutableStateFlow(AvisoDeInstalacion.NINGUNA)
    /**
     * Absolute path of the APK last handed to the installer; null after a refusal.
     */
    val apkLanzada = MutableStateFlow<String?>(null)
    /**
     * True from a successful launch until vigilarInstalacion settles it.
     */
    val instalando = MutableStateFlow(false)

    /**
     * One watcher at a time: each launch cancels the previous one.
     */
    @Volatile
    var vigilancia: Job? = null

    /**
     * Session id of the last launch; a different one resets intentosMismaSesion.
     */
    @Volatile
    var ultimaSesion: Int? = null

    /**
     * elapsedRealtime of the last successful launch; sinRespuesta logs the seconds since it.
     */
    @Volatile
    var lanzadaEnMs: Long = 0L

    /**
     * Raised by puedeReintentarSesion; past two, no further relaunch of the same session.
     */
    @Volatile
    var intentosMismaSesion: Int = 0

    /**
     * Read before and after a launch; instalando is set only if it did not change meanwhile.
     */
    @Volatile
    var generacion: Int = 0

    /**
     * Version the user last asked to install by hand.
     */
    @Volatile
    var vcPedidaAMano: Long? = null

    /**
     * The launch put off after boot; a new one replaces it.
     */
    var lanzamientoDiferido: Job? = null

    @Volatile
    var espacioAlLanzar: EspacioAlLanzar? = null

    /**
     * Re-download of a ready APK that vanished; only one runs at a time.
     */
    @Volatile
    var redescarga: Job? = null

    @Volatile
    var vcRedescarga: Long? = null

    /**
     * Installs a ready download after checking, in order: an offer exists, the ready file is the
     * offer's, its session or file still exists, the install permission, a stored refusal
     * (automatic only), the post-boot delay (file mode, automatic only), space, and a manifest
     * reread. It then commits the session or starts the system installer and starts the watcher.
     * Returns whether a launch happened.
     */
    suspend fun instalar(listo: DownloadState.ReadyToInstall, manual: Boolean): Boolean {
        val apk: ApkInfo? = ModoDeActualizacion.apk(updateState.value)
        if (apk == null) {
            Log.w("ETV_UPDATE", "instalar: no se ofrece ninguna versión → no se instala nada")
            return false
        }
        // A manual request records its version, forgets this version's stored refusal and clears
        // its notice.
        if (manual) {
            vcPedidaAMano = apk.versionCode
        }
        if (manual) {
            val rechazo = currentSession()
            if (rechazo != null && rechazo.versionCode == apk.versionCode) {
                borrarNegativa()
            }
        }
        if (manual && avisoPendientePara(apk.versionCode)) {
            quitarAviso()
        }
        // File names, not paths, are compared: a ready file for another version is dropped and,
        // for a mandatory update, the offer is downloaded again.
        if (listo.apkFile.name != downloader.apkFileFor(apk).name) {
            Log.w(
                "ETV_UPDATE",
                "instalar: la APK lista (${listo.apkFile.name}) ya no es la ofrecida (vc=${apk.versionCode})"
            )
            downloadController.reset()
            if (modeFlow.value == ModoDeActualizacion.Modo.OBLIGATORIA) {
                onUpdateAvailable(apk)
            }
            return false
        }
        if (!isInstallSessionActive(listo)) {
            // Automatic optional re-downloads stop at the daily cap; manual or mandatory requests
            // never stop here.
            val motivo = motivoParaNoRebajar(listo, apk, manual)
            if (motivo != null) {
                Log.w("ETV_UPDATE", "instalar: la APK lista ya no está, y no se vuelve a bajar sola ($motivo)")
                return false
            }
            Log.w(
                "ETV_UPDATE",
                "instalar: la APK lista ya no está (${if (listo.sesion != null) "la sesión" else "en disco"}) → se vuelve a bajar"
            )
            runCatching { Telemetria.logAction("recuperacion:actualizacion.instalar:1:vuelve_a_bajar") }
            // Clearing the pending APK and refreshing the state run in the background; the call
            // returns false at once.
            scope.launch { clearPendingApk() }
            downloadController.reset()
            scope.launch { refrescarEstado() }
            if (modeFlow.value == ModoDeActualizacion.Modo.OBLIGATORIA) {
                onUpdateAvailable(apk)
            } else {
                // An active re-download is left running rather than started twice.
                val job = redescarga
                if (job == null || !job.isActive) {
                    vcRedescarga = apk.versionCode
                    redescarga = scope.launch { descargarDeNuevo(apk) }
                }
            }
            return false
        }
        // Without the permission its settings screen is opened and nothing is launched.
        if (!installer.canRequestPackageInstalls()) {
            Log.w("ETV_UPDATE", "instalar: falta el permiso de instalar → su pantalla")
            scope.launch { installer.launchUnknownSourcesSettings() }
            return false
        }
        // Automatic launches respect a stored refusal of this version; only an ESPACIO refusal is
        // overridden, once space has grown by the APK size.
        if (!manual) {
            val rechazo = currentSession()
            val versionCode = apk.versionCode
            val libre = downloader.espacioLibre()
            val asignable = downloader.espacioAsignable()
            if (rechazo != null && rechazo.versionCode == versionCode) {
                val libreAlRechazar = rechazo.freeBytes
                val asignableAlRechazar = rechazo.assignableBytes
                val tamano = apk.sizeBytes.coerceAtLeast(0L)
                // Tras una negativa por espacio solo se relanza si desde entonces se ha liberado lo que ocupa la APK
                val yaCabe = rechazo.motivo == MotivoDeRechazo.ESPACIO && (
                    if (asignableAlRechazar != null && asignable != null) {
                        // Refused at 400 MiB assignable with a 100 MiB APK: the relaunch needs at
                        // least 500 MiB assignable now.
                        asignable >= asignableAlRechazar + tamano
                    } else {
                        // Without both assignable figures free space is used; an unknown figure
                        // means not yet.
                        libreAlRechazar != null && libre != null && libre >= libreAlRechazar + tamano
                    })
                if (!yaCabe) {
                    Log.w(
                        "ETV_UPDATE",
                        "instalar: Android ya dijo que no a la vc=${apk.versionCode} (${rechazo.motivo}) → no se relanza solo"
                    )
                    // Only a space refusal raises the no-room notice; other refusals just stop.
                    if (rechazo.motivo == MotivoDeRechazo.ESPACIO) {
                        avisarSinEspacio("negativa", null)
                    }
                    return false
                }
            }
        }
        if (listo.sesion == null && !manual) {
            // Durante los primeros 3 minutos tras el arranque el instalador del sistema se aplaza
            val espera = (180000L - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
            // 50 s after boot, the launch is put off by 130 s; a new delayed launch replaces any
            // earlier one.
            if (espera > 0L) {
                Log.w(
                    "ETV_UPDATE",
                    "instalar: recién encendido → el instalador del sistema se lanza dentro de ${espera / 1000} s"
                )
                lanzamientoDiferido?.cancel()
                lanzamientoDiferido = scope.launch {
                    delay(espera)
                    relanzarInstalador()
                }
                return false
            }
        }
        // Last space check by the downloader, before the manifest is read again.
        if (!downloader.hayEspacioParaInstalar(apk)) {
            avisarSinEspacio("instalar", null)
            return false
        }
        // The manifest reread abandons this APK and stops on any verdict but INSTALAR.
        if (!verifyBeforeInstall(apk, listo)) {
            return false
        }

        // From here the launch goes ahead: the notice is cleared, and the launched path and the
        // space at launch are recorded.
        aviso.value = AvisoDeInstalacion.NINGUNA
        apkLanzada.value = listo.apkFile.absolutePath
        val versionCode = apk.versionCode
        // Free space defaults to 0 when unknown.
        espacioAlLanzar = EspacioAlLanzar(
            apk.versionCode,
            downloader.espacioLibre() ?: 0L,
            downloader.espacioAsignable()
        )
        Telemetria.logActionWithFields(
            "actualizacion:al_lanzar:",
            "vcA" to versionCode.takeIf { it > 0L },
            "via" to if (listo.sesion != null) "sesion" else "sistema",
            *DatosDelDispositivo.pares(context, false)
        )
        runCatching {
            val via = if (listo.sesion != null) "sesion" else "sistema"
            val asignable = downloader.espacioAsignable()
            val ahora = SystemClock.elapsedRealtime()
            // 314 572 800 bytes assignable log as 300; an unknown figure logs as "-".
            val asignableMb = asignable?.let { (it / 1048576L).coerceAtLeast(0L).toString() } ?: "-"
            val segundos = (ahora / 1000).coerceAtLeast(0L)
            Telemetria.logAction("actualizacion:al_lanzar:$via:$asignableMb:$segundos".take(64))
        }
        SeguimientoDeInstalacion.marcar("lanzada", null)
        val sesionLista = listo.sesion
        // The offered size, or the file's length when the manifest gives none.
        val tamano = apk.sizeBytes.takeIf { it > 0L } ?: listo.apkFile.length()
        // Launch record read later by respuestaVieja and aLaCompleta; −1 stands for no session.
        // vigilarInstalacion removes it after a reported failure.
        deliveredPrefs().edit()
            .putInt("lanzada_sesion", sesionLista ?: -1)
            .putLong("lanzada_vc", versionCode)
            .putLong("lanzada_tamano", tamano)
            .putString("lanzada_tipo", apk.tipo ?: "")
            .commit()
        // The delivered marker is dropped, so isDeliveredVersion reads false until it is written
        // again.
        deliveredPrefs().edit().remove("entregada_vc").commit()
        // The install is expected within 3 minutes of wall-clock time.
        SeguimientoDeInstalacion.lanzadaHastaMs = System.currentTimeMillis() + 180000L
        runCatching { SeguimientoDeInstalacion.alLanzar?.invoke() }

        // Generation taken now so a newer launch during this one is noticed.
        val generacionAlLanzar = generacion
        // The caller's context, checked after the launch for cancellation.
        val contexto = coroutineContext
        val sesion = listo.sesion
        // Session path: the reopen target is recorded, earlier results cleared, then the session
        // is opened and committed.
        val lanzada: Boolean = if (sesion != null) {
            val ctx = comprobador.context
            ctx.getSharedPreferences("etv_reapertura", 0).edit()
                .putLong("version_objetivo", versionCode)
                .putLong("apuntada_ms", System.currentTimeMillis())
                .commit()
            EstadoDeReapertura.resultado.value = null
            EstadoDeReapertura.aviso.value = null
            comprobador.sinEspacio = false
            comprobador.lastVerdict = null
            try {
                // use closes the Session handle once committed.
                ctx.packageManager.packageInstaller.openSession(sesion).use { session ->
                    comprobador.commitSession(session, sesion)
                }
                comprobador.installerType = ViaDeInstalacion.SESION
                Log.w(
                    "ETV_UPDATE",
                    "instalar: sesión $sesion confirmada (Android ${Build.VERSION.SDK_INT}), vc=$versionCode"
                )
                true
            } catch (e: Throwable) {
                // The messages of up to six causes plus the error numbers decide whether the
                // failure was lack of space.
                if (sinEspacio(
                        generateSequence(e) { it.cause }.take(6).mapNotNull { it.message }.toList(),
                        numerosDeError(e)
                    )
                ) {
                    comprobador.sinEspacio = true
                }
                Log.w(
                    "ETV_UPDATE",
                    "instalar: la sesión $sesion no se pudo confirmar (${e.javaClass.simpleName} ${e.message})"
                )
                false
            }
        } else run sistema@{
            val apkFile = listo.apkFile
            val sello = listo.sello
            val sigue: () -> Boolean = { contexto.isActive }
            // A seal equal to the file's current seal marks it as the file this app wrote,
            // skipping the package check; otherwise checkApk decides.
            val origen = if (sello != null && apkFile.exists() && sello == DownloadState.Sello.de(apkFile)) {
                comprobador.lastVerdict = null
                OrigenDeApk.DE_ESTA_APP
            } else {
                comprobador.checkApk(apkFile)
            }
            // Anything but this app's own APK is not launched.
            if (origen != OrigenDeApk.DE_ESTA_APP) {
                return@sistema false
            }
            comprobador.context.getSharedPreferences("etv_reapertura", 0).edit()
                .putLong("version_objetivo", versionCode)
                .putLong("apuntada_ms", System.currentTimeMillis())
                .commit()
            EstadoDeReapertura.resultado.value = null
            EstadoDeReapertura.aviso.value = null
            comprobador.sinEspacio = false
            // Android 12 and later copy into a session and commit; only a copy failing for a
            // reason other than cancellation or lack of space falls back to the system installer.
            if (Build.VERSION.SDK_INT >= 31) {
                val error = runCatching { comprobador.writeAndCommit(apkFile, sigue, ::progresoDeCopia) }
                    .exceptionOrNull()
                if (error is CopiaCanceladaException) {
                    Log.w("ETV_UPDATE", "instalar: la copia a la sesión se ha cortado (cancelada): no se lanza nada")
                    return@sistema false
                }
                if (error != null && sinEspacio(
                        generateSequence(error) { it.cause }.take(6).mapNotNull { it.message }.toList(),
                        numerosDeError(error)
                    )
                ) {
                    Log.w(
                        "ETV_UPDATE",
                        "sesión de instalación: sin espacio (${error.message}) → no se lanza el instalador del sistema"
                    )
                    comprobador.sinEspacio = true
                    return@sistema false
                }
                if (error != null) {
                    Log.w(
                        "ETV_UPDATE",
                        "sesión de instalación: ${error.javaClass.simpleName} ${error.message} → instalador del sistema"
                    )
                }
                if (error == null) {
                    comprobador.installerType = ViaDeInstalacion.SESION
                    Log.w("ETV_UPDATE", "instalar: por sesión (Android ${Build.VERSION.SDK_INT}), vc=$versionCode")
                    return@sistema true
                }
            }
            // A launch cut before its turn leaves the line to the launch that replaced it.
            if (!sigue()) return@sistema false
            // The line is requested before waiting; every exit below sets it free, immediately or
            // 15 s after a launch.
            LineaDeInstalador.pedirTurno("sistema")
            // Deadline 4 s ahead on the monotonic nanosecond clock.
            val limite = System.nanoTime() + 4000000000L

            // Espera hasta 4 s a que la línea del instalador quede libre, mientras la corrutina siga activa
            fun esperarTurno(): TurnoDeLinea {
                // While the coroutine stays active this sleeps in steps of at most 100 ms until
                // the deadline; cancellation during the wait frees the line and returns CORTADA.
                while (true) {
                    if (System.nanoTime() >= limite) {
                        if (!sigue()) {
                            LineaDeInstalador.ocupada.value = false
                            return TurnoDeLinea.CORTADA
                        }
                        // At the deadline, puedeSeguir false puts the launch off: it is queued on
                        // the line instead.
                        if (!LineaDeInstalador.puedeSeguir) {
                            LineaDeInstalador.ocupada.value = false
                            return TurnoDeLinea.APLAZADA
                        }
                        return TurnoDeLinea.SEGUIR
                    }
                    if (sigue()) {
                        val restante = ((limite - System.nanoTime()) / 1000000L).coerceAtLeast(1L)
                        Thread.sleep(minOf(100L, restante))
                        continue
                    }
                    LineaDeInstalador.ocupada.value = false
                    return TurnoDeLinea.CORTADA
                }
            }

            when (esperarTurno()) {
                TurnoDeLinea.SEGUIR -> {
                    val ok = comprobador.installWithSystemInstaller(apkFile, versionCode)
                    if (ok) {
                        // Each launch stamps its time; the release 15 s later frees the line only
                        // if no newer launch has stamped it.
                        val marca = System.nanoTime()
                        LineaDeInstalador.ultimoLanzamientoNs = marca
                        LineaDeInstalador.programar(15000L) {
                            if (LineaDeInstalador.ultimoLanzamientoNs == marca) {
                                LineaDeInstalador.ocupada.value = false
                            }
                        }
                    } else {
                        LineaDeInstalador.ocupada.value = false
                    }
                    ok
                }
                TurnoDeLinea.CORTADA -> {
                    Log.w(
                        "ETV_UPDATE",
                        "instalar: cortado con la línea delante: no se lanza el instalador del sistema"
                    )
                    false
                }
                TurnoDeLinea.APLAZADA -> {
                    // A queued launch counts as launched, by way of the system installer.
                    LineaDeInstalador.encolar { comprobador.installWithSystemInstaller(apkFile, versionCode) }
                    comprobador.installerType = ViaDeInstalacion.SISTEMA
                    true
                }
            }
        }

        // A VerifyingSha256 state is replaced by the ready one again.
        if (downloadController.state.value == DownloadState.VerifyingSha256) {
            downloadController.publish(listo)
        }
        // Cancelled meanwhile: false, and no watcher is started.
        if (!contexto.isActive) {
            return false
        }
        if (lanzada) {
            val sesionLanzada = listo.sesion
            // A new or absent session resets the same-session retry count.
            if (sesionLanzada == null || sesionLanzada != ultimaSesion) {
                intentosMismaSesion = 0
            }
            ultimaSesion = sesionLanzada
            lanzadaEnMs = SystemClock.elapsedRealtime()
            if (generacion == generacionAlLanzar) {
                instalando.value = true
            }
            val via = if (sesionLanzada != null) "sesion" else "sistema"
            // The previous watcher is cancelled so only this launch is watched.
            vigilancia?.cancel()
            vigilancia = scope.launch { vigilarInstalacion(versionCode, sesionLanzada, via) }
        }
        // A session that could not be committed, not for lack of space: up to two delayed
        // relaunches, then the session is abandoned and an OTRO refusal stored.
        if (!lanzada && listo.sesion != null && !comprobador.sinEspacio) {
            runCatching { Telemetria.logAction("recuperacion:actualizacion.sesion:1:vuelve_a_bajar") }
            if (puedeReintentarSesion()) {
                reintentarTrasFallo(apk, IllegalStateException("la sesión no se pudo confirmar"))
            } else {
                downloader.abandonarSesion(listo.sesion)
                val vcRechazada = apk.versionCode
                val motivo = MotivoDeRechazo.OTRO
                val libre = downloader.espacioLibre()
                val asignable = downloader.espacioAsignable()
                // Stored as "vc|OTRO|free|assignable|" with empty fields for unknowns, the format
                // currentSession parses.
                deliveredPrefs().edit()
                    .putString(
                        "negativa",
                        listOf(vcRechazada, motivo.name, libre ?: "", asignable ?: "", "").joinToString("|")
                    )
                    .apply()
                apkLanzada.value = null
                downloadController.publish(DownloadState.Error(ErrorReason.UNKNOWN))
            }
            return false
        }
        // A space failure raises the no-room notice instead.
        if (!lanzada && comprobador.sinEspacio) {
            avisarSinEspacio("sesion", null)
            return false
        }
        runCatching {
            val via = comprobador.installerType?.name?.lowercase() ?: "nada"
            Telemetria.logAction("actualizacion:instalar:$via:${if (lanzada) "ok" else "no"}")
        }
        if (lanzada) {
            runCatching { Telemetria.logAction("actualizacion:instalar:exito") }
        }
        // A package check that rejected the APK is shown as a rejected APK.
        if (!lanzada && comprobador.lastVerdict != null) {
            mostrarFalloDelInstalador()
            return false
        }
        // Any other failure to launch is passed to reportReadyInstall in the background.
        if (!lanzada) {
            scope.launch { reportReadyInstall(listo) }
        }
        return lanzada
    }

    /** The version a notice (such as no room) was last raised for. */
    @Volatile
    var avisoVc: Long? = null

    /**
     * Only a notice raised for this very version counts.
     */
    fun avisoPendientePara(versionCode: Long): Boolean = aviso.value != AvisoDeInstalacion.NINGUNA && avisoVc == versionCode

    fun quitarAviso() {
        aviso.value = AvisoDeInstalacion.NINGUNA
        avisoVc = null
    }


    suspend fun descargarDeNuevo(apk: ApkInfo) = descargar(apk, false)


    /** Why a ready APK that is gone is not fetched again by itself: today's cap of whole downloads. */
    fun motivoParaNoRebajar(listo: DownloadState.ReadyToInstall, apk: ApkInfo, manual: Boolean): String? {
        if (manual || modeFlow.value == ModoDeActualizacion.Modo.OBLIGATORIA) return null
        // No entry for this version today means the cap has not been reached.
        val hoy = leerUltimo()?.takeIf { it.versionCode == apk.versionCode && it.day == todayIndex() } ?: return null
        return if (DownloadQuota.permite(hoy.count, false)) null else "ya van ${hoy.count} descargas enteras hoy"
    }


    /** Reads the manifest again and publishes the state it gives. */
    private suspend fun refrescarEstado() {
        // Without a recheck hook nothing happens.
        val releer = UpdateCheckHooks.recheck ?: return
        rereadManifest(releer)?.let { stateHolder.setState(it) }
    }

    /** The launch put off while the device had just started: the ready download is installed now. */
    private suspend fun relanzarInstalador() {
        (downloadFlow.value as? DownloadState.ReadyToInstall)?.let { instalar(it, false) }
    }


    /** Called once the APK is copied into the installer's session, before it is confirmed. */
    private fun progresoDeCopia() {
        Log.w("ETV_UPDATE", "instalar: APK copiada a la sesión, se confirma")
    }

    /**
     * Watches a launched install: if the installer answers with a failure (EstadoDeReapertura.resultado),
     * or this process is still the old version three minutes on, the install did not happen, and that is reported.
     */
    private suspend fun vigilarInstalacion(versionCode: Long, sesion: Int?, via: String) {
        // Waits up to 3 minutes for a failure status; success and answers belonging to another
        // session are skipped, so a timeout gives null.
        val status = withTimeoutOrNull(180_000L) {
            EstadoDeReapertura.resultado.first { it != null && it != PackageInstaller.STATUS_SUCCESS && !respuestaVieja(it) }
        }
        // If instalando was already cleared, this launch's outcome was settled elsewhere and
        // nothing is reported.
        if (!instalando.value) return
        instalando.value = false
        Log.w("ETV_UPDATE", "instalar: la vc=$versionCode ($via${sesion?.let { " $it" } ?: ""}) no se ha instalado")
        runCatching { installReporter.avisar(InstallerSource.INSTALADOR, InstallStatus.NO_INSTALADA) }
        // No answer in time is handled by sinRespuesta.
        if (status == null) return sinRespuesta(versionCode, sesion, via)
        if (status !is Int) return
        alNoInstalarse(status, versionCode)
        // La próxima respuesta ya no se compara con este lanzamiento.
        deliveredPrefs().edit().remove("lanzada_sesion").remove("lanzada_vc").remove("lanzada_tamano").remove("lanzada_tipo").apply()
    }

    /** Launches that Android left unanswered in a row. */
    private var sinContestar = 0

    /**
     * Android no ha contestado: los botones de siempre (la sesión se conserva); la segunda vez con la
     * misma sesión, el camino de siempre (el instalador se relanza), una vez.
     */
    private fun sinRespuesta(versionCode: Long, sesion: Int?, via: String) {
        runCatching { Telemetry.logActionWithFields("actualizacion:sin_respuesta:", "vcA" to versionCode) }
        val apk = ModoDeActualizacion.apk(updateState.value)
        // A second silent launch with a session (count already at one or more) resets the count
        // and relaunches once after a delay; file launches never relaunch here.
        if (sesion != null && sinContestar >= 1 && apk != null) {
            sinContestar = 0
            Log.w("ETV_UPDATE", "instalar: Android vuelve a no contestar con la sesión $sesion → el camino de siempre, una vez")
            return reintentarTrasFallo(apk, IllegalStateException("sin respuesta"))
        }
        // A first silence only counts and logs; the session is kept.
        sinContestar++
        val resto = (SystemClock.elapsedRealtime() - lanzadaEnMs) / 1000
        Log.w("ETV_UPDATE", "instalar: Android no ha contestado en $resto s ($via) → los botones de siempre (la sesión se conserva)")
    }

    /** Una respuesta de una sesión que no es la lanzada solo va a la telemetría. */
    private fun respuestaVieja(status: Any?): Boolean {
        val deLaRespuesta = EstadoDeReapertura.sesion
        // A stored value of 0 or less, −1 meaning a file launch, counts as unknown.
        val lanzada = deliveredPrefs().getInt("lanzada_sesion", -1).takeIf { it > 0 }
        // Unknown on either side, or the same session: the answer belongs to this launch.
        if (deLaRespuesta == null || lanzada == null || deLaRespuesta == lanzada) return false
        Log.w("ETV_UPDATE", "respuesta de Android de la sesión $deLaRespuesta, que no es la lanzada ($lanzada): solo a la telemetría")
        runCatching { Telemetry.logAction("actualizacion:respuesta_vieja:${status ?: -1}".take(64)) }
        return true
    }

    /**
     * Android no ha instalado la vc=[vc] ([code], con su mensaje): el motivo sale del estado y del mensaje;
     * el espacio se avisa, la de su tipo rechazada pasa a la completa, y lo demás se apunta como negativa.
     */
    private suspend fun alNoInstalarse(code: Int, vc: Long) {
        // The message comes from EstadoDeReapertura.
        val mensaje = EstadoDeReapertura.mensaje
        // First INSTALL_FAILED_ or INSTALL_PARSE_FAILED_ token in the message: "Failure
        // [INSTALL_FAILED_VERSION_DOWNGRADE: ...]" gives INSTALL_FAILED_VERSION_DOWNGRADE.
        val fallo = mensaje?.let { Regex("""\bINSTALL_(?:PARSE_)?FAILED_[A-Z0-9_]*[A-Z0-9]\b""").find(it)?.value }
        val lower = mensaje?.lowercase(Locale.ROOT) ?: ""
        val canal = comprobador.installerType?.name?.lowercase(Locale.ROOT)
        val listo = downloadFlow.value as? DownloadState.ReadyToInstall
        val libre = downloader.espacioLibre()
        val asignable = downloader.espacioAsignable()
        // The user cancelled: a CANCELADA refusal is stored and what was prepared for this version
        // removed, with no notice or error state.
        if (code == PackageInstaller.STATUS_FAILURE_ABORTED) {
            // Se descarta lo ya preparado de esta versión: la APK lista, sus ficheros y su sesión.
            deliveredPrefs().edit().putString(
                "negativa", listOf(vc, AvisoEstado.CANCELADA.name, libre ?: "", asignable ?: "", "").joinToString("|")
            ).apply()
            reportNotInstalled(AvisoEstado.CANCELADA, null, vc, canal, null, null)
            apkLanzada.value = null
            // Only a ready APK whose file name carries this version is discarded.
            listo?.takeIf { NombreDeLaApk.versionDe(it.apkFile.name) == vc }
                ?.let { l -> l.sesion?.let { downloader.abandonarSesion(it) } ?: runCatching { l.apkFile.delete() } }
            downloader.apksDe(vc).forEach { runCatching { it.delete() } }
            downloader.sesionGuardada()?.takeIf { it.second == vc }?.let { downloader.abandonarSesion(it.first) }
            return
        }
        // El orden cuenta: el espacio, la firma por su texto antes del código 5, el tipo (ABI).
        val reason = when {
            // A message with "no space left" gives ESPACIO whatever the code, because storage is
            // tested first; STATUS_FAILURE_CONFLICT gives FIRMA only after the downgrade test.
            code == PackageInstaller.STATUS_FAILURE_STORAGE || fallo == "INSTALL_FAILED_INSUFFICIENT_STORAGE" ||
                lower.contains("not enough space") || lower.contains("insufficient storage") ||
                lower.contains("no space left") -> AvisoEstado.ESPACIO
            fallo == "INSTALL_FAILED_VERSION_DOWNGRADE" || lower.contains("downgrade") -> AvisoEstado.VERSION_MENOR
            fallo == "INSTALL_FAILED_UPDATE_INCOMPATIBLE" || fallo == "INSTALL_FAILED_SHARED_USER_INCOMPATIBLE" ||
                lower.contains("signatures do not match") || lower.contains("signatures don't match") ||
                code == PackageInstaller.STATUS_FAILURE_CONFLICT -> AvisoEstado.FIRMA
            fallo == "INSTALL_FAILED_NO_MATCHING_ABIS" || fallo == "INSTALL_FAILED_CPU_ABI_INCOMPATIBLE" -> AvisoEstado.TIPO
            else -> AvisoEstado.OTRO
        }
        if (reason == AvisoEstado.ESPACIO) return avisarSinEspacio("sesion", vc)
        // A TIPO refusal switches to the full APK once per version; when that was already done it
        // falls through and is stored as a refusal.
        if (reason == AvisoEstado.TIPO && aLaCompleta(vc, fallo, canal)) return
        reportNotInstalled(reason, fallo, vc, canal, code, mensaje)
        val apk = ModoDeActualizacion.apk(updateState.value)
        // An unexplained refusal gets up to two delayed relaunches through puedeReintentarSesion.
        if (reason == AvisoEstado.OTRO && apk != null && puedeReintentarSesion()) {
            Log.w("ETV_UPDATE", "instalar: la sesión dijo que no sin motivo conocido ($mensaje) → el camino de siempre, una vez")
            return reintentarTrasFallo(apk, IllegalStateException("la sesión dijo que no (${fallo ?: code})"))
        }
        Log.w("ETV_UPDATE", "instalar: Android no la ha instalado ($reason, $mensaje) → se dice y no se relanza sola")
        // vc|motivo|libre|asignable|código, vacíos los que falten: "42|FIRMA|||INSTALL_FAILED_UPDATE_INCOMPATIBLE".
        deliveredPrefs().edit().putString(
            "negativa", listOf(vc, reason.name, libre ?: "", asignable ?: "", fallo ?: "").joinToString("|")
        ).apply()
        // Refusal state: launched path cleared, session abandoned, UNKNOWN error carrying the
        // failure name.
        apkLanzada.value = null
        listo?.sesion?.let { downloader.abandonarSesion(it) }
        downloadController.publish(DownloadState.Error(ErrorReason.UNKNOWN, codigo = fallo))
    }

    /** Android rechaza la APK de su tipo: se apunta (una vez por versión) y se pasa a la completa, sola. */
    private fun aLaCompleta(vc: Long, fallo: String?, canal: String?): Boolean {
        // The offer counts only when it is for this vc.
        val apk = ModoDeActualizacion.apk(updateState.value)?.takeIf { it.versionCode == vc }
        val tipo = deliveredPrefs().getString("lanzada_tipo", null)
            ?.takeIf { it.isNotBlank() && deliveredPrefs().getLong("lanzada_vc", -1L) == vc } ?: apk?.tipo
        // Not applicable when no type is known, the offer has none, or this vc was already refused
        // by type.
        if (tipo == null || apk?.tipo == null || TipoDeEsteAparato.rechazada(context)?.versionCode == vc) return false
        // Recorded before switching, so a second TIPO refusal of this vc falls through.
        TipoDeEsteAparato.apuntarRechazada(context, EleccionDeLaApk.Rechazada(vc, tipo))
        Log.w("ETV_UPDATE", "instalar: Android rechaza la de su tipo ($tipo, ${fallo ?: "sin código"}) de la vc=$vc → la completa, sola")
        reportNotInstalled(AvisoEstado.TIPO, fallo, vc, canal, null, null)
        runCatching { Telemetry.logAction("actualizacion:a_la_completa:$tipo:$vc".take(64)) }
        apkLanzada.value = null
        (downloadFlow.value as? DownloadState.ReadyToInstall)
            ?.let { l -> l.sesion?.let { downloader.abandonarSesion(it) } ?: runCatching { l.apkFile.delete() } }
        if (apk?.tipo != null) {
            // La completa arranca sola con la obligatoria o con la oferta a la vista; si no, espera en el estado nuevo.
            val obligatoria = modeFlow.value == ModoDeActualizacion.Modo.OBLIGATORIA
            val aLaVista = faseDescarga.value != FaseDescarga.NINGUNA
            downloadController.reset()
            // The state is rewritten to offer the full APK; a mandatory update restarts its
            // download at once, a visible optional offer resumes it, otherwise it waits.
            val estado = EleccionDeLaApk.conLaCompleta(updateState.value)
            stateHolder.setState(estado)
            val completa = ModoDeActualizacion.apk(estado)
            if (completa != null && obligatoria) {
                Log.d("ETV_UPDATE", "la oferta de la vc=${completa.versionCode} es ahora ${completa.tipo ?: "la completa"}: la obligatoria sigue con esa")
                onUpdateAvailable(completa)
            } else if (completa != null && aLaVista) {
                resumeDownload(completa, false)
            }
        }
        return true
    }

    /** The same session may be launched again twice. */
    private fun puedeReintentarSesion(): Boolean = ++intentosMismaSesion <= 2

    /** A launch that failed is tried again a little later. */
    private fun reintentarTrasFallo(apk: ApkInfo, causa: Throwable) {
        Log.w("ETV_UPDATE", "instalar: vc=${apk.versionCode} falló (${causa.message}); se reintenta")
        // Relaunches after retryDelayMs with whatever download is ready then.
        scope.launch {
            delay(retryDelayMs)
            relanzarInstalador()
        }
    }

    /** The installer refused the APK as not this app's: the download is shown as refused. */
    private fun mostrarFalloDelInstalador() {
        apkLanzada.value = null
        downloadController.publish(DownloadState.Error(ErrorReason.REJECTED_APK))
    }


    /** The phase of the offered update that the screens show, and whether its offer is up. */
    val faseDescarga = MutableStateFlow(FaseDescarga.NINGUNA)
    val mostrandoOferta = MutableStateFlow(false)

    /** The install prompt waiting to be shown; null when none is. */
    val installPrompt = MutableStateFlow<Any?>(null)

    /** Set once this device would not let a PackageInstaller session be created: files from then on. */
    @Volatile
    var sesionesRotas = false

    /** Downloads go into an installer session (Android 12 on) unless this device refused one. */
    fun usaSesiones(): Boolean = !sesionesRotas && Build.VERSION.SDK_INT >= 31


    fun setUpdateAvailable(disponible: Boolean) {
        // Shows or hides the offer on the screens.
        mostrandoOferta.value = disponible
    }

    /** A mandatory update: its download starts (or restarts) at once and installs when it is ready. */
    fun onUpdateAvailable(info: ApkInfo) {
        // The version is recorded and downloadJob swapped at once; the previous job is cancelled
        // and joined inside the new one.
        val previo = downloadJob
        downloadVersionCode = info.versionCode
        downloadJob = scope.launch {
            previo?.cancelAndJoin()
            descargar(info, true)
        }
    }

    /** An optional update's download. */
    suspend fun download(info: ApkInfo) = descargar(info, false)

    /** The download is under way but has shown no progress for two minutes. */
    fun isDownloadInProgress(): Boolean =
        downloadFlow.value is DownloadState.Downloading && SystemClock.elapsedRealtime() - ultimaActividadMs >= 120_000L

    private fun onCheckFinished(snapshot: CheckSnapshot) {
        // The snapshot is not used here; only the time is kept.
        lastCheckMs = SystemClock.elapsedRealtime()
    }

    /** Forgets Android's refusal of an earlier install. */
    fun borrarNegativa() {
        deliveredPrefs().edit().remove("negativa").apply()
    }


    /** Today's count of whole downloads of one version, as countDownloadedToDisk stores it. */
    data class DescargasDelDia(val versionCode: Long, val day: Long, val count: Int)

    fun leerUltimo(): DescargasDelDia? {
        /**
         * "vc|day|count": "42|5|2" means two whole downloads of vc 42 on day 5; malformed entries
         * give null.
         */
        val partes = countdownFlow().getString("ultima", null)?.split("|") ?: return null
        if (partes.size != 3) return null
        return DescargasDelDia(
            partes[0].toLongOrNull() ?: return null,
            partes[1].toLongOrNull() ?: return null,
            partes[2].toIntOrNull() ?: return null,
        )
    }

    private fun anotarFallo(fallo: UpdateFailure, seguidos: Int) {
        // Set from the caller's streak: passing 0 restarts it at 1.
        fallosSeguidos = seguidos + 1
        lastReason = fallo.name.lowercase(Locale.ROOT)
        runCatching { Telemetry.logAction("actualizacion:fallo:${lastReason}:$fallosSeguidos".take(64)) }
    }

    /** Tells the installer's report channel, once a minute at most, that there is no room for the update. */
    private suspend fun avisarSinEspacio(donde: String, extra: Any? = null) {
        Log.w("ETV_UPDATE", "$donde: no hay espacio para la actualización")
        // The on-screen notice is always raised; only the report to installReporter is limited to
        // one per 60 s.
        aviso.value = AvisoDeInstalacion.SIN_ESPACIO
        avisoVc = ModoDeActualizacion.apk(updateState.value)?.versionCode
        val ahora = SystemClock.elapsedRealtime()
        // 0 means never reported, so the first call always reports.
        if (ultimoAvisoSinEspacioMs != 0L && ahora - ultimoAvisoSinEspacioMs < 60_000L) return
        ultimoAvisoSinEspacioMs = ahora
        runCatching { installReporter.avisar(InstallerSource.INSTALADOR, InstallStatus.SIN_ESPACIO) }
    }

    @Volatile
    private var ultimoAvisoSinEspacioMs = 0L

    private fun reportar(info: ApkInfo, resultado: String, motivo: String?, codigo: Int?, desdeMs: Long) {
        // ms is the attempt's duration, never negative.
        runCatching {
            Telemetry.logActionWithFields(
                "actualizacion:descarga:$resultado",
                "vcA" to info.versionCode,
                "motivo" to motivo,
                "codigo" to codigo,
                "ms" to (SystemClock.elapsedRealtime() - desdeMs).coerceAtLeast(0L),
            )
        }
    }

    /** This device would not create an installer session: the download goes on as a file. */
    private fun alFallarLaSesion(causa: Throwable, versionCode: Long) {
        // Kept for this instance: usaSesiones returns false from now on.
        sesionesRotas = true
        Log.w("ETV_UPDATE", "vc=$versionCode: sin sesión de instalación (${causa.javaClass.simpleName}): se baja a un fichero")
        runCatching { Telemetry.logAction("actualizacion:sin_sesion:$versionCode".take(64)) }
    }

    /** A downloaded APK: only this app's own (same package, same certificate) is kept and installed. */
    private suspend fun instalarApk(apk: File, info: ApkInfo) {
        // Any verdict other than DE_ESTA_APP rejects the file.
        val veredicto = comprobador.checkApk(apk)
        if (veredicto != InstallVerdict.DE_ESTA_APP) {
            downloadController.publish(DownloadState.Error(ErrorReason.REJECTED_APK))
            // Se apunta el rechazo; el anterior decide si se vuelve a bajar sola.
            val previo = readLastDownload()
            // Same version, hash and day: the count goes on; otherwise it starts at 1.
            val veces = previo?.takeIf { it.versionCode == info.versionCode && it.sha256.equals(info.sha256, true) && it.dia == todayIndex() }?.vecesDelDia ?: 0
            cachedPrefs().edit().putString("ultima", listOf(info.versionCode, info.sha256, veredicto.name, todayIndex(), veces + 1).joinToString(";")).apply()
            scope.launch(block = ApkRetryLambda(this, downloadJob, info, previo, veredicto.name))
            return
        }
        // Accepted: recorded as pending, published with a seal of the file, then launched
        // automatically.
        repository.savePendingApk(apk, info.sha256, info.versionCode.toInt())
        downloadController.publish(DownloadState.ReadyToInstall(apk, null, DownloadState.Sello.de(apk)))
        launchInstall(false)
    }

    /** A download written into an installer session, ready to be confirmed. */
    private suspend fun instalarSesion(sesion: Int, info: ApkInfo) {
        // The ready state carries the session id next to the path the downloader gives the offer.
        downloadController.publish(DownloadState.ReadyToInstall(downloader.apkFileFor(info), sesion))
        launchInstall(false)
    }

    /** The launch that [launchInstall] starts: the manifest is read again first, then the installer runs. */
    suspend fun installReady(install: DownloadState.ReadyToInstall, manual: Boolean) {
        // Un fallo al lanzar se registra y cuenta como no lanzado.
        val lanzada = try {
            instalar(install, manual)
        } catch (e: java.util.concurrent.CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w("ETV_UPDATE", "instalar: falló al lanzarlo (${e.javaClass.simpleName} ${e.message})")
            false
        }
        _launchState.value = if (lanzada) LaunchState.LANZADO else LaunchState.NO_LANZADO
    }

    /** Drops the update work still pending: the prompt, the countdown and a download that is not running. */
    fun clear() {
        _showPrompt.value = false
        _countdown.value = null
        installPrompt.value = null
        // A running download keeps its state.
        if (downloadJob?.isActive != true) downloadController.reset()
    }



    /** The safe-mode screen's flag that installs the ready download even when it is not automatic. */
    val flagFlow = MutableStateFlow(false)

    /**
     * The safe-mode screen's report of a new download state: a ready APK that was not handed to the
     * installer yet is installed when [forzar] asks for it or the update is optional (a mandatory
     * one installs itself once downloaded).
     */
    fun alCambiarEstado(estado: DownloadState, forzar: Boolean, entregada: String?, obligatoria: Boolean) {
        if (estado !is DownloadState.ReadyToInstall) return
        // entregada is the path already handed over, so the same APK is not launched twice; a
        // mandatory update with forzar false does nothing here.
        if ((forzar || !obligatoria) && entregada != estado.apkFile.absolutePath) launchInstall(false)
    }

    /** "Install" on the safe-mode screen: the ready download is installed now. */
    fun instalar() {
        // Forced: a pending wait is cancelled first.
        launchInstall(true)
    }

    /** Starts the download of [apk] again (as mandatory when [suspend] says so), once any running one ends. */
    fun resumeDownload(apk: ApkInfo, suspend: Boolean) {
        // The version is recorded now; the previous job is cancelled and joined inside the new
        // one.
        val previo = downloadJob
        downloadVersionCode = apk.versionCode
        downloadJob = scope.launch {
            previo?.cancelAndJoin()
            descargar(apk, suspend)
        }
    }

    /** After the space was measured again: a download stopped for lack of room goes on once it fits. */
    fun aplicarEspacio() {
        val apk = ModoDeActualizacion.apk(updateState.value) ?: return
        val error = downloadFlow.value as? DownloadState.Error ?: return
        // Only an INSUFFICIENT_STORAGE error that now fits restarts processing.
        if (error.reason == ErrorReason.INSUFFICIENT_STORAGE && fitsNow(apk)) processApk()
    }

    /** The ready APK is an installer session that Android still holds. */
    fun estaLaSesionDe(lista: DownloadState.ReadyToInstall): Boolean =
        lista.sesion?.let { downloader.sigueLaSesion(it) } == true

    // Last, once every field above is set: the tasks run on other threads from here on.
    init {
        // One state watcher and three background tasks numbered 0 to 2.
        scope.launch(block = StateWatchTask(this, null, 0))
        scope.launch(block = BackgroundTask(this, null, 0))
        scope.launch(block = BackgroundTask(this, null, 1))
        scope.launch(block = BackgroundTask(this, null, 2))
    }
}

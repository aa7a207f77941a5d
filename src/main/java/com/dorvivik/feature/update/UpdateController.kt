package com.dorvivik.feature.update

import android.content.Context
import android.support.v4.media.session.a_2
import android.util.Log
import androidx.room.b_2
import com.dorvivik.core.network.telemetry.EtvReporteDeInstalacion
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.InstallPermissionGate
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateDownloader
import com.dorvivik.core.network.update.UpdateInstaller
import com.dorvivik.core.network.update.UpdateRepository
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.vpn.BooleanControl
import app.telemetry.ErrorReporter
import app.telemetry.Telemetry
import shared.BoundedHistory
import shared.ScopedTask
import app.update.model.AvisoEstado
import app.update.FaseDescarga
import com.dorvivik.feature.update.ApkUpdateManager
import updates.BackgroundTask
import updates.InstallNotice
import updates.InstallSnapshot
import app.update.LaunchState
import updates.PendingInstall
import updates.PhaseCombiner
import updates.StateWatchTask
import updates.UpdateHooks
import app.update.UpdateStateCallable
import updates.UpdateStateHolder

/**
 * Coordina comprobar → descargar → instalar las actualizaciones de la app y publica su estado.
 */
class UpdateController(
    updateStateHolder: UpdateStateHolder,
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

    @Volatile private var checkJob: Job? = null
    @Volatile private var lastCheckMs = 0L
    @Volatile private var installJob: Job? = null
    @Volatile private var lastSessionId: Int? = null
    @Volatile private var installStartedMs = 0L
    @Volatile private var installFailures = 0
    @Volatile private var checkFailures = 0
    @Volatile private var promptShownMs = 0L
    @Volatile private var checking = false
    @Volatile private var lastDownloadMs = 0L
    @Volatile private var lastInstalledVersion: Long? = null
    @Volatile private var installSpaceSnapshot: Long? = null
    private var sesionJob: Job? = null
    @Volatile private var pendingInstall: PendingInstall? = null
    private var promptCount = 0
    @Volatile private var currentOffer: Pair<Long, String>? = null
    @Volatile private var hasOffer = false
    @Volatile private var errorVersionCode: Long? = null
    @Volatile private var installSnapshot: InstallSnapshot? = null
    @Volatile private var notifiedVersionCode: Long? = null
    @Volatile private var lastResult: String? = null
    @Volatile private var lanzadaEnMs = 0L
    @Volatile private var downloadState = false
    @Volatile private var watchJob: Job? = null
    @Volatile private var downloadJob: Job? = null
    @Volatile private var downloadVersionCode: Long? = null
    private var checkCount = 0

    private val scope = updateStateHolder
    private val downloadController = descarga
    private val downloader = downloader
    private val installer = permiso
    private val comprobador = instalador
    private val repository = repositorio
    private val permissionGate = gateDelPermiso
    private val installReporter = reporte
    private val context = context

    /**
     * SupervisorJob keeps one failing child from cancelling the other coroutines launched in init.
     */
    private val scope2 = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val stateFlow = scope.stateFlow
    private val downloadFlow = downloadController.state
    private val installerStateFlow = reproduccion.publicFlow

    /**
     * Starting eagerly with an initial value taken from the current state makes modeFlow.value
     * meaningful before any collector subscribes.
     */
    private val modeFlow = stateFlow
        .map { ModoDeActualizacion.de(it) }
        .stateIn(scope2, SharingStarted.Eagerly, ModoDeActualizacion.de(stateFlow.value))

    private val _launchState = MutableStateFlow(LaunchState.NINGUNA)
    val launchState = _launchState.asStateFlow()

    private val _showPrompt = MutableStateFlow(false)
    val showPrompt = _showPrompt.asStateFlow()

    private val _countdown = MutableStateFlow<Int?>(null)
    val countdown = _countdown.asStateFlow()

    private val _notice = MutableStateFlow(InstallNotice.NINGUNO)
    val notice = _notice.asStateFlow()

    private val lock = Any()

    @Volatile private var countdownMs = 30_000L

    private val _autoDownloadFlow = MutableStateFlow(true)

    @Volatile private var retryDelayMs = 30_000L

    private val countdownFlow by lazy(UpdateStateCallable(this, 1))

    private val deliveredPrefs by lazy(UpdateStateCallable(this, 2))

    @Volatile private var history = BoundedHistory(25)

    private val errorFlow = MutableStateFlow<AvisoEstado?>(null)
    val errorFlowRead = errorFlow.asStateFlow()

    private val progressFlow2: StateFlow<FaseDescarga> =
        combine(modeFlow, downloadController.state, PhaseCombiner(3, null))
            .stateIn(scope2, SharingStarted.Eagerly, FaseDescarga.DESCARGANDO)

    private val downloadProgressFlow: StateFlow<DownloadState?> =
        combine(stateFlow, downloadController.state, DownloadCombiner(3, null))
            .stateIn(scope2, SharingStarted.Eagerly, null)

    private val prefsEnCurso by lazy(UpdateStateCallable(this, 3))

    private val installPrefs by lazy(UpdateStateCallable(this, 4))

    private val offerPrefs by lazy(UpdateStateCallable(this, 5))

    init {
        scope2.launch(block = StateWatchTask(this, null, 0))
        scope2.launch(block = BackgroundTask(this, null, 0))
        // Assigning these replaces any handlers set before.
        UpdateHooks.onInstallRequested = UpdateStateCallable(this, 6)
        UpdateHooks.onCheckRequested = UpdateStateCallable(this, 7)
        scope2.launch(block = ScopedTask(this, null, 10))
        scope2.launch(block = BackgroundTask(this, null, 1))
        scope2.launch(block = BackgroundTask(this, null, 2))
    }

    /**
     * Reconcilia el trabajo en curso con la oferta [info]: la descarga, el APK listo, las
     * sesiones guardadas y el APK pendiente que no sean de ella se cortan o se abandonan.
     */
    suspend fun resetInstallState(info: ApkInfo?) {
        // Lowercasing with Locale.ROOT keeps the hash comparison independent of the device locale.
        // A null info gives a null offer.
        val oferta = info?.let { Pair(it.versionCode, it.sha256.lowercase(Locale.ROOT)) }
        // This is false on the first call, so the first reconciliation never clears a prompt or
        // countdown. An offer with the same versionCode but a different hash still counts as
        // changed.
        val ofertaCambiada = hasOffer && oferta != currentOffer
        currentOffer = oferta
        hasOffer = true
        errorVersionCode = null
        val esDeLaOferta: (Long) -> Boolean = b_2(info, 21)

        // Solo se corta la descarga activa cuya versión ya no es de la oferta.
        val trabajo = downloadJob?.takeIf { job ->
            val vc = downloadVersionCode
            // A job with no recorded version is never cut here.
            job.isActive && vc != null && !esDeLaOferta(vc)
        }
        if (trabajo != null) {
            Log.w(
                "ETV_UPDATE",
                "la oferta ha cambiado (vc=${info?.versionCode ?: "ninguna"}): se corta el trabajo de la vc=$downloadVersionCode"
            )
            // A telemetry failure must not stop the reconciliation. The key is cut to 64
            // characters, and a missing version shows as 0.
            runCatching {
                Telemetry.incrementHidden(
                    "actualizacion:retirada:${downloadVersionCode ?: 0L}:${info?.versionCode ?: 0L}".take(64)
                )
            }
            lastResult = "retirada"
            // cancelAndJoin waits for the cut job to finish, so the reset and file cleanup below
            // do not run while it is still writing.
            trabajo.cancelAndJoin()
            // Another caller may have started a new download while this one was suspended in the
            // join, so the fields are cleared only if they still hold the job that was cut.
            if (downloadJob === trabajo) {
                downloadJob = null
                downloadVersionCode = null
            }
        }

        (downloadFlow.value as? DownloadState.ReadyToInstall)
            ?.takeUnless { info != null && it.apkFile.name == downloader.apkFileFor(info).name }
            ?.let { listo ->
                val sesion = listo.sesion
                if (sesion != null) {
                    downloader.abandonarSesion(sesion)
                } else {
                    // A failing delete is ignored so the controller reset below still runs.
                    runCatching { listo.apkFile.delete() }
                }
                downloadController.reset()
            }
        // The cut job may have left a partial download state. A ReadyToInstall state kept above is
        // not reset.
        if (trabajo != null && downloadFlow.value !is DownloadState.ReadyToInstall) {
            downloadController.reset()
        }

        downloader.sesionGuardada()
            ?.takeUnless { esDeLaOferta(it.second) }
            ?.let { (sesion, vc) ->
                a_2.y(a_2.k(vc, sesion, "la sesi\u00f3n ", " (vc="), ") ya no es de la oferta: se abandona", "ETV_UPDATE")
                downloader.abandonarSesion(sesion)
            }
        downloader.sesionAMediasGuardada()
            ?.takeUnless { esDeLaOferta(it.second) }
            ?.let { (sesion, vc) ->
                a_2.y(a_2.k(vc, sesion, "la sesi\u00f3n a medias ", " (vc="), ") ya no es de la oferta: se abandona", "ETV_UPDATE")
                downloader.abandonarSesion(sesion)
            }
        downloader.borrarApksSalvo(info)

        repository.loadPendingApk()
            ?.takeUnless { esDeLaOferta(it.versionCode) }
            ?.let { repository.clearPendingApk() }

        // The prompt and countdown are cleared only when the offer changes. The launch state goes
        // back to NINGUNA only when the offer is withdrawn.
        if (ofertaCambiada) {
            _showPrompt.value = false
            _countdown.value = null
            sesionJob?.cancel()
            ApkUpdateManager.pendingPrompt = null
            if (_launchState.value != LaunchState.NINGUNA && info == null) {
                _launchState.value = LaunchState.NINGUNA
            }
        }
        // This also runs on the first call, so having no offer always marks the update as
        // unavailable.
        if (info == null) {
            setUpdateAvailable(false)
        }
    }

    companion object {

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
            // An explicit motivoCert wins over the message. The regex takes a token such as
            // INSTALL_FAILED_INSUFFICIENT_STORAGE out of "Failure
            // [INSTALL_FAILED_INSUFFICIENT_STORAGE]" and never ends it on an underscore.
            val nombre = motivoCert ?: seccion?.let {
                Regex("""\bINSTALL_(?:PARSE_)?FAILED_[A-Z0-9_]*[A-Z0-9]\b""").find(it)?.value
            }
            // Known names are tried first. Next, INSTALL_FAILED_CODIGO_n is reported as -n, so
            // INSTALL_FAILED_CODIGO_110 gives -110. Last comes the raw code, only if it lies in
            // codeRange; otherwise the result is null.
            val codigoUid: Long? = run {
                if (nombre != null) {
                    ErrorReporter.codesByName[nombre]?.let { return@run it }
                    Regex("""^INSTALL_FAILED_CODIGO_(\d{1,4})$""")
                        .find(nombre)?.groupValues?.get(1)?.toLongOrNull()?.let { return@run -it }
                }
                codigo?.toLong()?.takeIf { it in ErrorReporter.codeRange }
            }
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
}

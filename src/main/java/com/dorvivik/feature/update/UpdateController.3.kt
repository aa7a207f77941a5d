package com.dorvivik.feature.update

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import app.retry.FlowWaiter
import app.telemetry.ErrorReporter
import app.telemetry.Telemetry
import app.update.LaunchState
import app.update.RejectedApk
import app.update.TimestampHolder
import app.update.UpdatePrompt
import app.update.model.AvisoEstado
import app.update.model.InstallRejection
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.DownloadResult
import com.dorvivik.core.network.update.UpdateDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.math.max

class UpdateController(
    context: Context,
    private val scope: CoroutineScope,
    private val downloader: UpdateDownloader,
) {
    /**
     * Keeping only the application context avoids holding on to an Activity.
     */
    private val context = context.applicationContext
    private val downloadController = DownloadStateHolder()

    val state: StateFlow<DownloadState> = downloadController.holder.state

    private val downloadRequests = MutableStateFlow(0L)
    private val autoDownloadFlow = MutableStateFlow(0)
    private val launchStateFlow = MutableStateFlow(LaunchState.IDLE)
    private val bootFlow = MutableStateFlow<DownloadState>(DownloadState.Checking)
    private val lock = Any()

    @Volatile private var bloqueoHastaMs: Long? = null

    @Volatile private var downloadState: Job? = null
    @Volatile private var installJob: Job? = null
    private var waitJob: Job? = null
    @Volatile private var retryDelayMillis: Long? = null
    private var attempts2 = 0

    @Volatile private var installLaunchedAtMs = 0L
    @Volatile private var installStallMillis = 0L
    @Volatile private var downloadStartMillis = 0L
    @Volatile private var lastResult: String? = null

    @Volatile private var clock: () -> Long = { System.currentTimeMillis() }

    /**
     * Mode 0 is private. The lazy opening means no preferences file is touched until it is first
     * used.
     */
    private val countdownFlow = lazy { context.getSharedPreferences("etv_update_state", 0) }
    private val deliveredPrefs = lazy { context.getSharedPreferences("etv_update_delivered", 0) }
    private val cachedPrefs = lazy { context.getSharedPreferences("etv_update_check", 0) }

    @Volatile private var activeRequest: TimestampHolder? = null

    fun canDownloadNow(apkInfo: ApkInfo): Boolean {
        val install = downloadController.holder.state.value as? DownloadState.ReadyToInstall
        val downloader2 = downloader
        val archivoAqui = if (install != null) isInstallSessionActive(install) else downloader2.apkFileFor(apkInfo).exists()
        val conSesion = hasSessionVersionChanged()
        val tieneEspacio = if (!conSesion) downloader2.hayEspacioParaInstalar(apkInfo) else run {
            val libre = downloader2.espacioParaLaSesion()
            val mb = apkInfo.sizeBytes
            val piezas = apkInfo.piezasParaElEspacio()
            // Resuming a session with the file already written needs less room than a fresh download
            val antesDePedir = if (install != null && install.sesion != null && archivoAqui) {
                // Resuming a session whose file is already written needs the APK size, the pieces
                // and 10 MiB of headroom. For example, 100 MiB + 20 MiB + 10 MiB against 120 MiB
                // free leaves 10 MiB short, so this is false.
                if (libre == null || mb <= 0L) 0L else max(mb + max(piezas, 0L) + 10_485_760L - libre, 0L)
            } else {
                if (libre == null) 0L else {
                    // A fresh download needs twice the APK size, plus the pieces, plus 50 MiB. A
                    // 100 MiB APK with no pieces asks for 250 MiB. An unknown free figure counts
                    // as nothing missing.
                    val pide = if (mb <= 0L) 0L else mb * 2L + max(piezas, 0L) + 52_428_800L
                    max(pide - libre, 0L)
                }
            }
            antesDePedir == 0L
        }
        if (!tieneEspacio) return false
        // Only an earlier space refusal for this same versionCode adds a further check. Any other
        // stored refusal, or none, lets the download go ahead.
        val session = currentSession()?.takeIf { m: InstallRejection -> m.versionCode == apkInfo.versionCode && m.reason == AvisoEstado.ESPACIO } ?: return true
        val freeBytes = session.freeBytes ?: 0L
        val assignableBytes = session.assignableBytes
        val libreAhora = downloader2.espacioLibre()
        val asignableAhora = downloader2.espacioAsignable()
        val archivoMas = apkInfo.sizeBytes.coerceAtLeast(0L)
        // An APK already on disk needs no room for its own file, so only a missing file is
        // subtracted from the space available now.
        val extra = if (archivoAqui) 0L else archivoMas
        // Space must have grown past what was free when the install was last refused
        val noCabe = if (assignableBytes != null && asignableAhora != null) asignableAhora - extra < assignableBytes + archivoMas
        else libreAhora != null && libreAhora - extra < freeBytes + archivoMas
        return !noCabe
    }

    fun isDeliveredVersion(versionCode: Long): Boolean {
        val prefs = deliveredPrefs()
        // The default of -1 stands for nothing stored.
        return prefs.getLong("entregada_vc", -1L) == versionCode
    }

    fun todayIndex(): Long {
        val timeNow = clock()
        // Whole days since the epoch in UTC, at 86,400,000 ms per day.
        return timeNow / 86400000L
    }

    fun countDownloadedToDisk(versionCode: Long) {
        val entry = leerUltimo()
        val day = todayIndex()
        val count = if (entry != null && entry.versionCode == versionCode && entry.day == day) entry.count else 0
        val nuevo = count + 1
        // Stored as "versionCode|day|count". The count restarts at 1 when the version or the day
        // changes. commit() writes synchronously.
        countdownFlow().edit().putString("ultima", "$versionCode|$day|$nuevo").commit()
        Log.w("ETV_UPDATE", "descarga entera $nuevo de hoy de la vc=$versionCode: contada (en disco)")
    }

    fun abortStalledDownload(quienAvisa: String) {
        val minS = (SystemClock.elapsedRealtime() - downloadStartMillis) / 1000L
        Log.w("ETV_UPDATE", "$quienAvisa parada $minS s sin avanzar: se corta y empieza otra")
        lastResult = "atasco"
        // The event name is cut to 64 characters, and telemetry failures are swallowed.
        runCatching { Telemetry.event("recuperacion:actualizacion.atascada:$quienAvisa".take(64)) }
    }

    fun missingSessionMegas(apkInfo: ApkInfo): Long? {
        if (!hasSessionVersionChanged()) return null
        val libre = downloader.espacioParaLaSesion()
        val mb = apkInfo.sizeBytes
        val piezas = apkInfo.piezasParaElEspacio()
        val falta = if (libre == null) 0L else {
            val pide = if (mb <= 0L) 0L else mb * 2L + max(piezas, 0L) + 52_428_800L
            max(pide - libre, 0L)
        }
        // Rounds up to whole MiB, so being short by a single byte reports 1. A result of null
        // means nothing is missing or there is no session.
        val megas = if (falta <= 0L) 0L else (falta + 1048575L) / 1048576L
        return if (megas > 0L) megas else null
    }

    fun fitsNow(apkInfo: ApkInfo): Boolean {
        val downloader2 = downloader
        val libreSesion = downloader2.espacioParaLaSesion()
        val aMedias = hasSessionVersionChanged() && downloader2.sesionAMedias(apkInfo) != null
        val piezas = apkInfo.piezasParaElEspacio()
        // The resume rule applies only when the session changed and a half-written session exists
        // for this APK.
        val cabe = if (aMedias) {
            val mb = apkInfo.sizeBytes
            val falta = if (libreSesion == null || mb <= 0L) 0L else max(mb + max(piezas, 0L) + 10_485_760L - libreSesion, 0L)
            falta == 0L
        } else if (hasSessionVersionChanged()) {
            val mb = apkInfo.sizeBytes
            val falta = if (libreSesion == null) 0L else {
                val pide = if (mb <= 0L) 0L else mb * 2L + max(piezas, 0L) + 52_428_800L
                max(pide - libreSesion, 0L)
            }
            falta == 0L
        } else downloader2.hasEnoughSpace(apkInfo)

        val pide = if (aMedias) {
            val mb = apkInfo.sizeBytes
            if (mb > 0L) mb + max(piezas, 0L) + 10_485_760L else 0L
        } else {
            val mb = apkInfo.sizeBytes
            if (mb > 0L) mb * 2L + max(piezas, 0L) + 52_428_800L else 0L
        }

        // Figures below are logged in MB
        val megabyte = 1048576L
        val libresMb = (downloader2.espacioLibre() ?: -1L) / megabyte
        val asignablesMb = (libreSesion ?: -1L) / megabyte
        val pideMb = pide / megabyte
        val apkMb = apkInfo.sizeBytes / megabyte
        val tipo = apkInfo.tipo ?: "completa"
        val piezasMb = piezas / megabyte
        val conSesion = hasSessionVersionChanged()
        val reservaMb = (downloader2.reservaDeAndroid() ?: -1L) / megabyte
        val arranqueS = SystemClock.elapsedRealtime() / 1000
        Log.w(
            "ETV_UPDATE",
            "espacio para bajar vc=${apkInfo.versionCode}: libres=$libresMb MB \u00b7 asignables=$asignablesMb MB \u00b7 pide=$pideMb" +
                " MB \u00b7 apk=$apkMb MB ($tipo) \u00b7 piezas=$piezasMb MB \u00b7 sesion=$conSesion \u00b7 a medias=$aMedias" +
                " \u00b7 reserva=$reservaMb MB \u00b7 arranque=$arranqueS s \u00b7 cabe=$cabe"
        )
        if (!cabe) return false

        val sesion = currentSession()?.takeIf { m: InstallRejection -> m.versionCode == apkInfo.versionCode && m.reason == AvisoEstado.ESPACIO } ?: return true
        val freeBytes = sesion.freeBytes ?: 0L
        val assignableBytes = sesion.assignableBytes
        val libreAhora = downloader2.espacioLibre()
        val asignableAhora = downloader2.espacioAsignable()
        val archivoMas = apkInfo.sizeBytes.coerceAtLeast(0L)
        // The APK is always subtracted here, whether or not it is already on disk. When assignable
        // figures are missing, free bytes are compared instead, and an unknown free figure counts
        // as fitting.
        return if (assignableBytes != null && asignableAhora != null) asignableAhora - archivoMas >= assignableBytes + archivoMas
        else libreAhora == null || libreAhora - archivoMas >= freeBytes + archivoMas
    }

    suspend fun retryWhenSpaceFrees(apkInfo: ApkInfo) {
        val yo = TimestampHolder(apkInfo.versionCode)
        activeRequest = yo
        var intentos = 0
        try {
            // Every 30 s after the waiter is ready, the space is checked again. Cancellation ends
            // the loop at the delay.
            while (!fitsNow(apkInfo)) {
                FlowWaiter.awaitReady()
                delay(30_000L)
                intentos++
            }
        } finally {
            // The identity check stops an older request that finishes late from clearing a newer
            // one.
            if (activeRequest === yo) activeRequest = null
        }
        // Recovery is reported only when at least one wait happened.
        if (intentos > 0) {
            runCatching { Telemetry.event("recuperacion:actualizacion.sin_espacio:$intentos:ok") }
        }
    }

    fun launchInstall(force: Boolean): Boolean {
        val install = downloadController.holder.state.value as? DownloadState.ReadyToInstall ?: return false
        // While the prompt mode is on, Android's prompt is already coming, so this reports success
        // without launching a second time.
        if (UpdatePrompt.modeFlow.enabled.value) {
            Log.w(
                "ETV_UPDATE",
                "instalar: la l\u00ednea antes del aviso de Android est\u00e1 delante: el aviso ya va a salir, no se lanza otra vez"
            )
            return true
        }
        if (force) {
            waitJob?.cancel()
        }
        // The lock makes checking and replacing installJob one step, so two callers cannot both
        // launch.
        synchronized(lock) {
            val job = installJob
            if (job != null && job.isActive) {
                val now = SystemClock.elapsedRealtime()
                val startedAt = installLaunchedAtMs
                val stallMillis = installStallMillis
                // A running install launch is only replaced once it has been stuck long enough
                if (!(startedAt > 0L && now - startedAt >= stallMillis)) {
                    return true
                }
                abortStalledDownload("instalar")
                job.cancel()
            }
            // The timestamp is set before launching, so the stall check measures time from this
            // launch.
            installLaunchedAtMs = SystemClock.elapsedRealtime()
            launchStateFlow.value = LaunchState.LANZANDO
            installJob = scope.launch { installReady(install, force) }
            return true
        }
    }

    private fun countdownFlow(): SharedPreferences = countdownFlow.value

    fun deliveredPrefs(): SharedPreferences = deliveredPrefs.value

    private fun cachedPrefs(): SharedPreferences = cachedPrefs.value

    fun currentSession(): InstallRejection? {
        // Stored as "versionCode|reason|free|assignable|errorCode", where the error code is
        // optional. Any parse failure yields null, and a blank error code becomes null.
        val guardado = deliveredPrefs().getString("negativa", null) ?: return null
        return runCatching {
            val partes = guardado.split("|")
            InstallRejection(
                versionCode = partes[0].toLong(),
                reason = AvisoEstado.valueOf(partes[1]),
                freeBytes = partes[2].toLongOrNull(),
                assignableBytes = partes[3].toLongOrNull(),
                errorCode = partes.getOrNull(4)?.takeIf { it.isNotBlank() },
            )
        }.getOrNull()
    }

    fun readLastDownload(): RejectedApk? {
        val crudo = cachedPrefs().getString("ultima", null) ?: return null
        val partes = crudo.split(';')
        // The record must have exactly five ';' fields, and any unreadable number discards it.
        if (partes.size != 5) return null
        return RejectedApk(
            versionCode = partes[0].toLongOrNull() ?: return null,
            checksum = partes[1], tag = partes[2],
            day = partes[3].toLongOrNull() ?: return null,
            count = partes[4].toIntOrNull() ?: return null,
        )
    }

    fun toResultStatus(result: DownloadResult): Triple<String, String?, Int?>? {
        return when (result) {
            is DownloadResult.Success, is DownloadResult.EnSesion -> Triple("ok", null, null)
            is DownloadResult.SinSesion -> null
            is DownloadResult.InsufficientStorage -> Triple("fallo", "sin_espacio", null)
            is DownloadResult.Cancelled -> Triple("cancelado", lastResult ?: "cancelada", null)
            is DownloadResult.ChecksumMismatch -> Triple("fallo", "huella", null)
            is DownloadResult.NetworkError -> Triple("fallo", ErrorReporter.describe(result.cause), null)
            is DownloadResult.DiskError -> {
                // At most 8 links of the cause chain are read, which bounds long or looping
                // chains.
                val causaCorta = generateSequence(result.cause) { it.cause }
                    .take(8)
                    .joinToString(" ") { it.message ?: it.javaClass.simpleName }
                // ENOENT is checked first, so a chain that mentions both errors maps to
                // disco_carpeta.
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
}

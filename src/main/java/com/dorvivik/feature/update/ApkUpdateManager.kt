package com.dorvivik.feature.update

import app.coroutines.d2_2
import android.content.Context
import android.os.SystemClock
import android.support.v4.media.session.a_2
import android.util.Log
import catalog.StartupCatalogGate
import com.dorvivik.core.network.telemetry.EtvReporteDeInstalacion
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.DownloadResult
import com.dorvivik.core.network.update.UpdateDownloader
import com.dorvivik.core.network.update.UpdateInstaller
import com.dorvivik.core.network.update.UpdateRepository
import d9.f1_2
import d9.o0_2
import diagnostics.Breadcrumbs
import diagnostics.UpdateAttemptLog
import diagnostics.UpdateFailure
import downloadpolicy.DownloadQuota
import downloadpolicy.RetrySchedule
import f9.c_2
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import app.retry.RetryBackoff
import retry.RetryGate
import status.StatusBoard
import updateflow.ErrorDetail
import updateflow.UpdateScope

/** Principal de las actualizaciones OTA: descarga el APK y pide su instalación. */
class ApkUpdateManager {

    @Volatile
    var downloadJob: d2_2? = null
    @Volatile
    var ultimaComprobacionMs = 0L
    @Volatile
    var intentosInstalacion = 0
    /** Último momento (SystemClock.elapsedRealtime) con actividad de la descarga. */
    @Volatile
    var ultimaActividadMs = 0L
    /** Verdadero mientras se espera un reintento de una actualización obligatoria. */
    @Volatile
    var esperandoReintento = false
    @Volatile
    var inicioDescargaMs = 0L
    /** versionCode que se baja aunque ya se haya llegado al tope de descargas del día. */
    @Volatile
    var versionForzada: Long? = null
    @Volatile
    var detalleDescarga: String? = null
    /** Instante en que empezó el intento de descarga en curso; 0 = ninguno. */
    @Volatile
    var inicioIntentoMs = 0L
    @Volatile
    var watcherJob: d2_2? = null
    /**
     * Holds the version being downloaded while descargar runs for it.
     */
    @Volatile
    var versionEnCurso: Long? = null
    var fallosSeguidos = 0
    val scope: UpdateScope
    val downloadController: ApkDownloadController
    val downloader: UpdateDownloader
    val installer: UpdateInstaller
    val comprobador: ApkUpdateChecker
    val repository: UpdateRepository
    val installReporter: EtvReporteDeInstalacion
    val context: Context
    val downloadGate: c_2
    val _state: o0_2
    val _downloadState: o0_2
    val _pendingInstall: o0_2
    val _autoDownload: o0_2
    val postergarUmbral: f1_2
    val _descargaEnCurso: o0_2
    val postergarHastaVersion: f1_2
    val _avisos: o0_2
    val _progreso: o0_2
    val _resultado: o0_2
    @Volatile
    var ultimoReporteMs = 0L
    val catalogoListo: f1_2
    /** Instante (System.currentTimeMillis) del próximo reintento programado; null si no hay ninguno. */
    val proximoReintento: f1_2

    /**
     * Descarga [info] y, si sale bien, lanza su instalación. Si es [obligatoria], espera a la red pública,
     * reintenta según [RetrySchedule] y, agotada la lista, sigue reintentando con espera creciente.
     */
    suspend fun descargar(info: ApkInfo, obligatoria: Boolean) {
        // Espera como mucho 5 min a que el arranque compare el catálogo
        val esperado: Long = StartupCatalogGate.awaitComparison(300_000L, 1_000L)
        // The waiter count is released only when the calling job ends, even on cancellation.
        // Without a job it is released at once. The `> 0` check keeps it from going below zero.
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
        if (esperado > 0L) {
            a_2.t("La descarga esperó ", " ms a la comparación del catálogo del inicio", "ETV_UPDATE", esperado)
            runCatching {
                // Truncated to 64 characters. A failure to record is ignored so it never stops the
                // download.
                Breadcrumbs.add("actualizacion:espera_al_catalogo:${esperado / 1000}s".take(64))
            }
        }
        // Cleared on completion only if it still holds this version, so a newer call for another
        // version is not wiped.
        versionEnCurso = info.versionCode
        fallosSeguidos = 0
        ultimaActividadMs = SystemClock.elapsedRealtime()
        UpdateAttemptLog.record(context, info.versionCode)
        downloader.empiezaElIntento()
        coroutineContext[Job]?.invokeOnCompletion {
            if (versionEnCurso == info.versionCode) versionEnCurso = null
        }
        // A prepared session or a valid cached APK skips the download entirely.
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

        // Only the half-finished session for this version is kept. If space is still short, it is
        // dropped too to free room.
        val sesionAMedias = if (usaSesiones()) downloader.sesionAMedias(info)?.first else null
        if (sesionAMedias == null) {
            if (usaSesiones()) downloader.abandonarSesiones()
        } else {
            downloader.abandonarSesiones(sesionAMedias)
            if (!hayEspacio(info)) downloader.abandonarSesiones()
        }
        if (!hayEspacio(info)) {
            // Recién encendido: se da tiempo a que Android borre las copias viejas de su instalador
            var restante = 180_000L - SystemClock.elapsedRealtime()
            if (restante < 0L) restante = 0L
            if (restante > 0L) {
                a_2.t(
                    "espacio: recién encendido, se espera ",
                    " s a que Android borre las copias viejas de su instalador",
                    "ETV_UPDATE",
                    restante / 1000
                )
                delay(restante)
            }
        }
        if (!hayEspacio(info)) {
            anotarFallo(UpdateFailure.SIN_ESPACIO, 0)
            avisarSinEspacio("descarga")
            downloadController.publish(DownloadState.Error(ErrorReason.INSUFFICIENT_STORAGE, bytesNecesarios(info)))
            esperarEspacio(info)
        }

        // Optional updates get no schedule, so their first failure ends the loop at the null delay
        // below.
        val reintentos: List<Long> = if (obligatoria) RetrySchedule.delays() else emptyList()
        var intentoBackoff = 0
        var reintento = 0
        var motivo: ErrorReason? = null
        while (true) {
            // A mandatory update waits for the public network without limit. An optional one gives
            // up after 30 s and reports it.
            if (obligatoria) {
                downloader.esperarRedPublica()
            } else if (!downloader.esperarRedPublica(30_000L)) {
                anotarFallo(UpdateFailure.RED, 0)
                downloadController.publish(DownloadState.Error(ErrorReason.NETWORK, detail = ErrorDetail.SIN_RED))
                reportar(info, "fallo", "sin_red", null, SystemClock.elapsedRealtime())
                return
            }

            // Only the version just downloaded is exempt from counting. The flag is cleared after
            // one attempt, so it lasts a single round.
            val fijada = versionForzada == info.versionCode
            val conteo = conteoDeDescargas()
            val versionCode = info.versionCode
            val dia = hoy()
            // A stored count applies only to the same versionCode on the same day; any other
            // record counts as zero downloads.
            val descargasHoy = conteo?.takeIf { it.versionCode == versionCode && it.dia == dia }?.descargas ?: 0
            if (!DownloadQuota.permite(descargasHoy, fijada)) {
                a_2.y(
                    a_2.k(info.versionCode, descargasHoy, "descarga: ya van ", " descargas enteras de la vc="),
                    " hoy: no se vuelve a bajar sola (tope)",
                    "ETV_UPDATE"
                )
                runCatching {
                    Breadcrumbs.add("recuperacion:actualizacion.tope:$descargasHoy:${info.versionCode}".take(64))
                }
                // If an earlier round hit a checksum mismatch, that reason is reported; otherwise
                // it falls back to NETWORK.
                downloadController.publish(DownloadState.Error(motivo ?: ErrorReason.NETWORK))
                return
            }

            downloadController.publish(DownloadState.Downloading(0L, info.sizeBytes))
            ultimaActividadMs = SystemClock.elapsedRealtime()
            inicioDescargaMs = SystemClock.elapsedRealtime()
            StatusBoard.put("descarga", 0)
            val alProgresar: suspend (Long, Long) -> Unit = { leidos, total ->
                downloadController.publish(DownloadState.Downloading(leidos, total))
            }
            // A full download is counted once per round, whether this callback fires first or the
            // check after the result does. A forced version is never counted.
            var yaContada = false
            val alEmpezarDeCero: suspend () -> Unit = {
                if (!fijada && !yaContada) {
                    contarDescargaEntera(info.versionCode)
                    yaContada = true
                }
            }
            detalleDescarga = null
            inicioIntentoMs = SystemClock.elapsedRealtime()
            val result: DownloadResult = if (usaSesiones()) {
                downloader.downloadIntoSession(info, alProgresar, alEmpezarDeCero)
            } else {
                downloader.download(info, alProgresar, alEmpezarDeCero)
            }

            // The attempt start is read before being reset to 0, so the report still gets it while
            // 0 again means no attempt in flight.
            val desde = inicioIntentoMs
            inicioIntentoMs = 0L
            val resumen = resumenParaReporte(result)
            if (resumen != null) {
                val (resultado, motivoReporte, codigo) = resumen
                reportar(info, resultado, motivoReporte, codigo, desde)
            }
            downloader.empiezaElIntento()
            if (fijada) versionForzada = null
            // Una descarga entera de verdad (no servida desde la caché) cuenta para el tope del día
            val descargaNueva = result is DownloadResult.Success && !result.fromCache ||
                result is DownloadResult.EnSesion && !result.fromCache ||
                result is DownloadResult.ChecksumMismatch
            if (descargaNueva && !fijada && !yaContada) {
                contarDescargaEntera(info.versionCode)
            }
            if (result is DownloadResult.ChecksumMismatch) motivo = ErrorReason.CHECKSUM_MISMATCH
            ultimaActividadMs = SystemClock.elapsedRealtime()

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
                    alFallarLaSesion(result.cause, info.versionCode)
                    // A failed session retries without using up a schedule slot, since `reintento`
                    // is unchanged.
                    continue
                }
                is DownloadResult.InsufficientStorage -> {
                    anotarFallo(UpdateFailure.SIN_ESPACIO, fallosSeguidos)
                    avisarSinEspacio("descarga")
                    downloadController.publish(
                        DownloadState.Error(ErrorReason.INSUFFICIENT_STORAGE, bytesNecesarios(info))
                    )
                    // Running out of space waits for room and retries without using a schedule
                    // slot.
                    esperarEspacio(info)
                    continue
                }
                is DownloadResult.Cancelled -> return
                else -> {}
            }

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
                        a_2.g("descarga: falló al escribir en el aparato (", simpleName, " ", message, ")")
                    )
                    runCatching {
                        Breadcrumbs.add(("actualizacion:disco:" + result.cause.javaClass.simpleName).take(64))
                    }
                    // A disk failure is shown with the NETWORK reason and the DISCO detail.
                    Triple(UpdateFailure.DISCO, ErrorReason.NETWORK, ErrorDetail.DISCO)
                }
                is DownloadResult.ServerError -> {
                    Log.w("ETV_UPDATE", "descarga: el servidor contestó ${result.code}")
                    Triple(UpdateFailure.SERVIDOR, ErrorReason.NETWORK, ErrorDetail.SERVIDOR)
                }
                else -> throw NoWhenBranchMatchedException()
            }
            anotarFallo(fallo.first, fallosSeguidos)
            val siguiente = reintento + 1
            // `reintento` indexes the schedule. For example, with three delays, failures one to
            // three wait those delays, and the fourth switches to open-ended backoff.
            val espera = reintentos.getOrNull(reintento)
            if (espera == null) {
                downloadController.publish(DownloadState.Error(fallo.second, detail = fallo.third))
                if (!obligatoria) return
                // Agotada la lista: espera creciente con algo de azar, sin fin
                RetryGate.await()
                // The post-increment makes the first backoff use attempt 0.
                val pausa = RetryBackoff.delayFor(intentoBackoff++, s8.e_2.d.f())
                // Stores the wall-clock time of the next retry. The finally block clears it even
                // if the wait is cancelled.
                proximoReintento.i(System.currentTimeMillis() + pausa)
                try {
                    delay(pausa)
                    RetryGate.await()
                } finally {
                    proximoReintento.i(null)
                }
                runCatching {
                    Breadcrumbs.add("recuperacion:actualizacion.descarga:$intentoBackoff:reintenta")
                }
                reintento = siguiente
                continue
            }
            a_2.y(a_2.k(espera / 1000, siguiente, "obligatoria: reintento ", " dentro de "), " s", "ETV_UPDATE")
            // True only during the scheduled wait. The finally block resets it on cancellation.
            esperandoReintento = true
            try {
                delay(espera)
            } finally {
                esperandoReintento = false
            }
            reintento = siguiente
        }
    }
}

package app.update

import android.util.Log
import app.retry.FlowWaiter
import app.retry.RetryBackoff
import app.telemetry.Telemetry
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.feature.update.ApkUpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlin.random.Random

internal class ApkRetryLambda(
    private val viewModel: ApkUpdateManager,
    private val pendingJob: Job?,
    private val apkInfo: ApkInfo?,
    private val previousRecord: Rechazada?,
    private val reason: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // El APK guardado no se reutiliza: se borra antes de volver a bajarlo.
        viewModel.repository.clearPendingApk()
        // This cleanup runs even when apkInfo is null, so the pending APK and job are discarded
        // before the early return.
        pendingJob?.cancelAndJoin()
        val info = apkInfo ?: return
        val today = viewModel.todayIndex()
        // Misma versión y mismo hash que el último rechazo: no se vuelve a bajar sola.
        // Si el rechazo fue por ILEGIBLE, se reintenta mientras no haya 3 intentos
        // en el mismo día.
        val previoLegible = previousRecord != null &&
            previousRecord.versionCode == info.versionCode &&
            previousRecord.sha256.equals(info.sha256, ignoreCase = true) &&
            (previousRecord.motivo != "ILEGIBLE" ||
                previousRecord.dia == today &&
                previousRecord.vecesDelDia >= 3)
        // Any rejection reason other than ILEGIBLE blocks this build whatever the day or count.
        if (previoLegible) {
            Log.w(
                "ETV_UPDATE",
                "APK rechazada ($reason): no se vuelve a bajar sola mientras se ofrezca la misma",
            )
            return
        }
        // Espera con backoff antes de rehacer la descarga; se publica cuándo
        // vuelve a intentarse.
        FlowWaiter.awaitReady()
        // Post-increment: the backoff uses the count before this attempt, while the telemetry and
        // log below show the incremented value.
        val delayMs = RetryBackoff.jitteredDelay(
            viewModel.contadorReintentos++,
            Random.nextDouble(),
        )
        viewModel.proximoReintento.value =
            System.currentTimeMillis() + delayMs
        // The finally clears the published retry time even if the wait is cancelled.
        try {
            delay(delayMs)
            FlowWaiter.awaitReady()
        } finally {
            viewModel.proximoReintento.value = null
        }
        // Telemetry failures are swallowed so they cannot stop the re-download.
        runCatching {
            Telemetry.logAction("recuperacion:actualizacion.rechazada:${viewModel.contadorReintentos}:vuelve_a_bajar")
        }
        Log.w("ETV_UPDATE", "APK rechazada: se vuelve a bajar (intento ${viewModel.contadorReintentos})")
        // Se reanuda con el APK del estado actual, manteniendo el modo del servidor.
        ModoDeActualizacion.apk(viewModel.updateState.value)?.let {
            viewModel.resumeDownload(
                it,
                suspend = viewModel.modeFlow.value == ModoDeActualizacion.Modo.OBLIGATORIA,
            )
        }
    }
}

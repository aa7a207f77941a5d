package app.update

import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.feature.update.ApkUpdateManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

/**
 * Cancela y espera a [previousJob] (si lo hay) y después descarga [apkInfo],
 * como obligatoria cuando el modo actual es OBLIGATORIA.
 */
internal fun ApkUpdateManager.mandatoryCheckAction(
    previousJob: Job?,
    apkInfo: ApkInfo,
): suspend CoroutineScope.() -> Unit = {
    previousJob?.cancelAndJoin()
    descargar(apkInfo, modeFlow.value == ModoDeActualizacion.Modo.OBLIGATORIA)
}

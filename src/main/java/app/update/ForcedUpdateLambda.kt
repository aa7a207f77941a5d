/*
 * Resumes the download of one given APK as a coroutine block, telling the manager whether its
 * current update mode is mandatory.
 */
package app.update

import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.feature.update.ApkUpdateManager
import kotlinx.coroutines.CoroutineScope

internal class ForcedUpdateLambda(
    private val viewModel: ApkUpdateManager,
    private val apkInfo: ApkInfo,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Se reanuda la descarga indicando si la actualización es obligatoria.
        val obligatoria = viewModel.modeFlow.value ==
            ModoDeActualizacion.Modo.OBLIGATORIA
        // The mode is read when invoke runs, not when this object is built.
        viewModel.resumeDownload(apkInfo, suspend = obligatoria)
    }
}

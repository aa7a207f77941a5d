package app.update

import com.dorvivik.core.network.update.ModoDeActualizacion.Modo
import com.dorvivik.feature.update.DownloadState
import descargas.FaseDeDescarga as UiDownloadState

/** Convierte el estado interno de descarga en uno reconocible en la pantalla, según el modo de actualización. */
class UpdateStateMapper(
    private val mode: Modo,
    private val state: DownloadState,
) {
    /**
     * Only a mandatory update can show ready or failed; any other mode always shows downloading,
     * even after an error.
     */
    operator fun invoke(): UiDownloadState {
        if (mode != Modo.OBLIGATORIA) return UiDownloadState.DESCARGANDO
        return when (state) {
            is DownloadState.ReadyToInstall -> UiDownloadState.LISTA
            is DownloadState.Error -> UiDownloadState.FALLO
            else -> UiDownloadState.DESCARGANDO
        }
    }
}

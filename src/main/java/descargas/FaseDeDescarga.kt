package descargas

import com.dorvivik.feature.update.DownloadState
import kotlinx.coroutines.flow.MutableStateFlow

/** The phase of the update's download as the screens read it. */
enum class FaseDeDescarga {
    NINGUNA, DESCARGANDO, LISTA, FALLO;

    companion object {
        /** The phase of a download state: ready to install, failed, under way, or none. */
        fun de(estado: DownloadState?): FaseDeDescarga = when (estado) {
            null, DownloadState.Idle -> NINGUNA
            is DownloadState.ReadyToInstall -> LISTA
            is DownloadState.Error -> FALLO
            else -> DESCARGANDO
        }
    }
}

/** The current download phase, for the screens that the main screen's holder does not reach. */
object Fases {
    val actual = MutableStateFlow(FaseDeDescarga.NINGUNA)
}

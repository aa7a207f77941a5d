package app.ui4

import com.dorvivik.core.network.panel.avisos.AvisosRepository

/**
 * Vuelve a pedir los avisos al repositorio.
 */
class RefreshAvisosAction(private val repository: AvisosRepository) {

    /**
     * Exceptions from refrescar are not caught here and reach the caller.
     */
    suspend operator fun invoke() {
        repository.refrescar()
    }
}

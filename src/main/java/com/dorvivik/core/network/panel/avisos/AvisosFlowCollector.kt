package com.dorvivik.core.network.panel.avisos

import kotlinx.coroutines.flow.FlowCollector

// --- Colector del flujo (disparo inmediato) (AvisosFlowCollector.kt) ---

/**
 * Colector de un flujo booleano: con cada `true` refresca y drena el repositorio.
 */
internal class AvisosFlowCollector(
    private val repository: AvisosRepository
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // A false value does nothing. Every true triggers a full refresh and drain, even repeated
        // ones.
        if (value) {
            repository.refrescar()
            repository.drenar()
        }
    }
}

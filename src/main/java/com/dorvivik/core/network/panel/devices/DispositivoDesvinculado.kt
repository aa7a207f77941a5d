package com.dorvivik.core.network.panel.devices

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Marca en memoria (durante la sesión) que el panel rechazó este dispositivo con
 * `device-not-recognized`.
 *
 * Memoria en el PROCESO (no persistida): al cerrar la app se borra.
 */
object DispositivoDesvinculado {

    /**
     * Starts false in every new process. A StateFlow does not re-emit an equal value, so repeated
     * marks notify collectors once.
     */
    private val _confirmado = MutableStateFlow(false)
    val confirmado: StateFlow<Boolean> = _confirmado.asStateFlow()

    /**
     * ¿La respuesta del panel es un 403 cuyo cuerpo contiene `device-not-recognized`?
     * Pura y sin Android: testeable en la JVM.
     */
    fun loDice(http: Int, cuerpo: String?): Boolean =
        http == 403 && cuerpo != null && cuerpo.contains("device-not-recognized")

    /** Anota la marca sin mirar ninguna respuesta del panel. */
    fun anotarDesdeLaPuerta() {
        // Unconditional, unlike anotar.
        _confirmado.value = true
    }

    /** Anota la marca si [http]+[cuerpo] indican `device-not-recognized`. */
    fun anotar(http: Int, cuerpo: String?) {
        // Any other status or body leaves the mark untouched. This path never clears it.
        if (loDice(http, cuerpo)) {
            _confirmado.value = true
        }
    }

    /** Olvida la marca. */
    fun olvidar() {
        // Only call that sets the mark back to false.
        _confirmado.value = false
    }
}

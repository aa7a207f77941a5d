package com.dorvivik.core.network.diagnostico

import wipers.AccountWiper
import javax.inject.Inject

/**
 * Borra los datos del diagnóstico al limpiar la cuenta.
 */
class DiagnosticoAccountWiper @Inject constructor(
    private val diagnostico: Diagnostico
) : AccountWiper {
    /**
     * Identifies this wiper among the others.
     */
    override val nombre = "diagnostico"
    override suspend fun wipe() = diagnostico.olvidar()
}

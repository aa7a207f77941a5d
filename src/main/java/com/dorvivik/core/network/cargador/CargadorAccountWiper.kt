package com.dorvivik.core.network.cargador

import wipers.AccountWiper
import javax.inject.Inject

/**
 * Olvida los títulos del cargador al limpiar la cuenta.
 */
class CargadorAccountWiper @Inject constructor(
    private val cargadores: Cargadores,
) : AccountWiper {
    override val nombre: String = "cargador_titulos"
    /**
     * Clearing the account drops the cargador titles through Cargadores.olvidarLosTitulos.
     */
    override suspend fun wipe() {
        cargadores.olvidarLosTitulos()
    }
}

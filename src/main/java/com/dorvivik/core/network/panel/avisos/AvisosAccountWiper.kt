package com.dorvivik.core.network.panel.avisos

import wipers.AccountWiper

import javax.inject.Inject

/**
 * Borra los avisos al proveedor guardados cuando se limpia la cuenta.
 */
class AvisosAccountWiper @Inject constructor(
    private val avisos: AvisosRepository,
) : AccountWiper {

    override val nombre = "avisos_al_proveedor"

    /**
     * Deletes every stored aviso so none outlive the account being cleared.
     */
    override suspend fun wipe() {
        avisos.borrarTodo()
    }
}

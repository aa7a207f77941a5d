package com.dorvivik.core.network.panel.avisos

import wipers.AccountWiper

import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository

import javax.inject.Inject

/**
 * Borra todos los mantenimientos guardados cuando se borra la cuenta.
 */
class MantenimientosAccountWiper @Inject constructor(
    private val mantenimientos: MantenimientosRepository
) : AccountWiper {
    override val nombre: String = "mantenimientos"
    /**
     * Suspends until the repository finishes deleting; nothing here catches errors, so failures
     * reach the caller.
     */
    override suspend fun wipe() {
        mantenimientos.borrarTodo()
    }
}

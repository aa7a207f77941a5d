package com.dorvivik.core.network.panel.renovacion

import wipers.AccountWiper
import javax.inject.Inject

// Aporta al multibinding «AccountWiper» el borrado de los datos de renovación.
class RenovacionAccountWiper @Inject constructor(
    private val renovacion: RenovacionRepository,
) : AccountWiper {
    override val nombre: String = "renovacion"

    /**
     * This clears all renewal data when the account is wiped. It suspends, so the wipe waits for
     * it to finish.
     */
    override suspend fun wipe() { renovacion.borrarTodo() }
}

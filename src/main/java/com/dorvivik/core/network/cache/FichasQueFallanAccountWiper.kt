package com.dorvivik.core.network.cache

import wipers.AccountWiper
import javax.inject.Inject

/**
 * Al borrar los datos de la cuenta, olvida los fallos recordados de las fichas.
 */
class FichasQueFallanAccountWiper @Inject constructor(
    private val memoria: FichasQueFallan,
) : AccountWiper {
    override val nombre = "fichas_que_fallan"
    /**
     * Clears both the in-memory copy and the persisted preferences.
     */
    override suspend fun wipe() {
        memoria.olvidarTodo()
    }
}

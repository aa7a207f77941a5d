package com.dorvivik.core.network.panel.avisos

import wipers.AccountWiper
import com.dorvivik.core.network.cache.MarcaDelCatalogo
import com.dorvivik.core.network.cache.MemoriaDeCopias
import javax.inject.Inject

/**
 * Vacia la memoria de copias entera y la marca del catalogo.
 */
class CopiasAccountWiper @Inject constructor(
    private val memoria: MemoriaDeCopias,
    private val marca: MarcaDelCatalogo
) : AccountWiper {
    override val nombre: String = "copias_y_marca_del_catalogo"

    /**
     * Clears both stores in order; if memoria.borrarTodo throws, marca is left uncleared.
     */
    override suspend fun wipe() {
        memoria.borrarTodo()
        marca.borrarTodo()
    }
}

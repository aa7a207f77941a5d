package com.dorvivik.core.network.panel.marca

import wipers.AccountWiper
import javax.inject.Inject

/**
 * Olvida la marca blanca cuando se borran los datos de la cuenta.
 */
class MarcaBlancaAccountWiper @Inject constructor(
    private val marca: MarcaBlancaDelPanel,
) : AccountWiper {

    override val nombre: String = "marca_blanca"

    /**
     * olvidar() takes the same lock as the write step in refrescar(), so this waits for any write
     * already under way.
     */
    override suspend fun wipe() {
        // Un refrescar() en curso puede acabar después; olvidar() sube la
        // generación para que ese no escriba encima.
        marca.olvidar()
    }
}

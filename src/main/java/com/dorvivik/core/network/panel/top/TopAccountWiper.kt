package com.dorvivik.core.network.panel.top

import wipers.AccountWiper
import javax.inject.Inject

/**
 * Olvida el top del panel al cambiar de cuenta, para que la cuenta nueva lo vuelva
 * a pedir en vez de reusar el de la anterior.
 */
class TopAccountWiper @Inject constructor(
    private val top: TopDelCatalogo
) : AccountWiper {

    override val nombre = "top_10"

    /**
     * Clears both the cached top and the one-time flag, so the next account fetches again.
     */
    override suspend fun wipe() {
        top.olvidar()
    }
}

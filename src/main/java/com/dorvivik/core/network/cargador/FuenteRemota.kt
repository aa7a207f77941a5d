package com.dorvivik.core.network.cargador

import java.io.InputStream

/**
 * El lugar de donde salen los bytes. Una sola operación: abrir el flujo
 * empezando en el byte [desde].
 */
fun interface FuenteRemota {
    /** Abre los bytes a partir de [desde]. */
    fun abrir(desde: Long): Apertura

    /**
     * cerrar frees the stream and whatever serves it. total is null when the server does not state
     * it.
     */
    class Apertura(
        /** Total del flujo, si quien lo sirve lo dice. */
        val total: Long?,
        val flujo: InputStream,
        val cerrar: () -> Unit,
    )
}

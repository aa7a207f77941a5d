package com.dorvivik.core.network.cargador

/**
 * Decide cuándo los cortes que el cargador absorbe en silencio justifican
 * avisar al cliente.
 */
internal object CortesAbsorbidos {
    /** Reconexiones a partir de las cuales se avisa. */
    const val RECONEXIONES = 3

    /** Milisegundos sin datos a partir de los cuales se avisa. */
    const val SIN_DATOS_MS = 30_000L

    /** `true` si se alcanzó [RECONEXIONES] o [SIN_DATOS_MS]. */
    fun tocaAvisar(reconexiones: Int, msSinDatos: Long): Boolean = reconexiones >= RECONEXIONES || msSinDatos >= SIN_DATOS_MS
}

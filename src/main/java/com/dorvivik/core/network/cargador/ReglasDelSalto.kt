package com.dorvivik.core.network.cargador

/** Las reglas con las que se mide el margen de un salto. */
internal object ReglasDelSalto {

    /** Tope del margen de un salto. */
    const val MARGEN_MAXIMO_BYTES = 16L shl 20

    /**
     * Lo que se baja de más en un salto: lo que da el ritmo durante la
     * apertura, acotado entre 512 KiB y [MARGEN_MAXIMO_BYTES]. Sin ritmo o
     * sin apertura medidos, 512 KiB.
     */
    fun margen(ritmoBytesPorMs: Double, aperturaMs: Long): Long =
        ritmoBytesPorMs
            .takeIf { it > 0 && aperturaMs > 0 }
            ?.let { (it * aperturaMs).toLong() }
            ?.coerceIn(512L shl 10, MARGEN_MAXIMO_BYTES)
            ?: (512L shl 10)
}

package com.dorvivik.core.network.cache

/**
 * Reglas puras que deciden si un catálogo remoto puede sustituir al guardado.
 */
object CatalogSyncPolicy {
    /** Tolerancia absoluta: altas y bajas completas normales no deben bloquear una sección pequeña. */
    const val MINIMO_TOLERADO = 100

    /** Porcentaje máximo de bajas aplicables en una sola pasada. */
    const val FRACCION_MAXIMA = 0.20

    /** Porcentaje máximo de altas aplicables en una sola pasada. */
    const val FRACCION_CAMBIO_GRANDE = 0.20

    /** Una respuesta sana puede omitir IDs por entradas corruptas, pero no perderlos masivamente. */
    const val FRACCION_SIN_ID_MAXIMA = 0.05

    enum class Veredicto { APLICAR, CONFIRMAR, DESCARTAR }

    /**
     * Compara la respuesta con el catálogo guardado y decide si se aplica, se confirma
     * antes o se descarta.
     */
    fun veredicto(
        guardadas: Int,
        servidas: Int,
        sinId: Int,
        aBorrar: Int,
        aEntrar: Int,
    ): Veredicto = when {
        // An empty response never replaces a stored catalog. With nothing stored, applying it
        // loses nothing.
        servidas <= 0 -> if (guardadas > 0) Veredicto.DESCARTAR else Veredicto.APLICAR
        // More than 5 % without id discards the response. For 1000 served, 50 passes and 51
        // discards.
        sinId > servidas * FRACCION_SIN_ID_MAXIMA -> Veredicto.DESCARTAR
        // Under 100 stored, every change applies, because fractions of a small section are tiny.
        guardadas < MINIMO_TOLERADO -> Veredicto.APLICAR
        // With 500 stored, 101 removals or 101 additions need confirmation, and 100 of either
        // still applies.
        aBorrar > guardadas * FRACCION_MAXIMA || aEntrar > guardadas * FRACCION_CAMBIO_GRANDE -> Veredicto.CONFIRMAR
        else -> Veredicto.APLICAR
    }

    /** `true` si se pueden borrar [aBorrar] de las [guardadas]: pocas en número absoluto o hasta la fracción máxima. */
    fun puedePodar(guardadas: Int, aBorrar: Int): Boolean {
        if (aBorrar <= 0) return true
        if (guardadas <= 0) return true
        // Up to 100 removals are allowed whatever the size.
        if (aBorrar <= MINIMO_TOLERADO) return true
        return aBorrar <= guardadas * FRACCION_MAXIMA
    }

    /** Aborta el arranque solo si fallan las tres secciones y no hay nada en caché. */
    fun shouldAbortStartup(
        liveStreamsFailed: Boolean,
        vodFailed: Boolean,
        seriesFailed: Boolean,
        hasAnyCache: Boolean,
    ): Boolean = !hasAnyCache && liveStreamsFailed && vodFailed && seriesFailed

    /** Una sección JAMÁS sustituye a la guardada con ceros: vacía = fallo, no catálogo. */
    fun shouldReplaceSection(incomingCount: Int): Boolean = incomingCount > 0

    /**
     * Segunda opinión: `true` si dos respuestas coinciden, es decir, si los ids que están
     * en una y no en la otra no pasan del 1 % de la mayor. `false` si alguna está vacía.
     */
    fun confirma(primera: Set<Int>, segunda: Set<Int>): Boolean {
        if (primera.isEmpty() || segunda.isEmpty()) return false
        val discrepan = (segunda subtract primera).size + (primera subtract segunda).size
        // Integer division: with 250 in the larger set, 2 discrepancies pass. Sets under 100 must
        // match exactly.
        return discrepan <= maxOf(primera.size, segunda.size) / 100
    }
}

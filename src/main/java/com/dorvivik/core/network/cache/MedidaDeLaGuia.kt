package com.dorvivik.core.network.cache

/**
 * Qué pesa la guía que hay escrita.
 */
data class MedidaDeLaGuia(
    val programas: Int,
    val primerInicio: Long,
    val ultimoFin: Long,
    val bytesDeTexto: Long,
)

package com.dorvivik.core.network.cache

/**
 * Una entrada del índice del catálogo.
 *
 * `genre` es el género del proveedor; `generosClas`, el de la clasificación.
 */
data class EntradaDeIndice(
    val id: Int,
    val name: String,
    val genre: String?,
    val generosClas: String?,
    val seccion: String?,
    val added: Long,
    val anio: Int?,
    val nota: Double?
)

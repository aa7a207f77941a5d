package com.dorvivik.core.network.cache

/**
 * Saved title identified by its title key and optional year.
 */
data class TituloGuardado(
    val claveTitulo: String,
    val anio: Int?
)

package com.dorvivik.core.network.cache

/**
 * Fila mínima por normalizar: el id y los campos de texto de la ficha.
 */
data class FilaPorNormalizar(
    val id: Int,
    val name: String,
    val genre: String?,
    val reparto: String?,
    val director: String?,
    val repartoTmdb: String?,
    val directorTmdb: String?,
)

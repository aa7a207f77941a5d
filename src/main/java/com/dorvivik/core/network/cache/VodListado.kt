package com.dorvivik.core.network.cache

/** Fila ligera del listado VOD. */
data class VodListado(
    val vodId: Int,
    val categoryId: String?,
    val containerExtension: String?,
    val name: String,
    val streamIcon: String?,
    val added: Long?,
    // Género en texto plano.
    val genre: String? = null,
)

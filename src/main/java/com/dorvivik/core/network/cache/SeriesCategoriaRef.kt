package com.dorvivik.core.network.cache

/**
 * Una serie y la categoría a la que pertenece.
 */
data class SeriesCategoriaRef(
    val seriesId: Int,
    val categoryId: String?,
)

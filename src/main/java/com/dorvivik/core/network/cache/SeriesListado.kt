package com.dorvivik.core.network.cache

/**
 * Lo que cada serie anuncia en el listado: id, fecha de alta, categoría y
 * género.
 */
data class SeriesListado(
    val seriesId: Int,
    val added: Long?,
    val categoryId: String?,
    val genre: String?,
)

package com.dorvivik.core.network.cache

/** Género guardado de una serie. */
data class GeneroGuardado(
    val seriesId: Int,
    val genre: String?,
)

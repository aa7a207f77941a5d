package com.dorvivik.core.network.cache

/** Clasificación leída del caché, por id. */
data class ClasificacionGuardada(
    val id: Int,
    val seccion: String,
    val generos: String?,   // "|baz|def|" o null
    val anio: Int?,
)

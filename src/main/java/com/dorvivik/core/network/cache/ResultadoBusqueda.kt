package com.dorvivik.core.network.cache

/** Resultado de búsqueda del catálogo. */
data class ResultadoBusqueda(
    val id: Int,
    val name: String,
    val imagen: String?,
    val backdropUrl: String?,
    val nameNorm: String?,
    val castNorm: String?,
    val directorNorm: String?,
    val genreNorm: String?,
    val reparto: String? = null,
    val repartoTmdb: String? = null,
    val direccion: String? = null,
    val direccionTmdb: String? = null,
)

package com.dorvivik.core.network.cache

/** Lo que el listado no trae: la sinopsis, el género, la duración,
 * el backdrop y el logo, para pintar el detalle. */
data class DetalleDeBusqueda(
    val id: Int,
    val plot: String?,
    val genre: String?,
    val releaseDate: String?,
    val rating: String?,
    val duration: String?,
    val durationSecs: Int?,
    val backdropUrl: String?,
    val tmdbLogoUrl: String?
)

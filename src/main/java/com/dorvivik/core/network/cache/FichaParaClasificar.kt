package com.dorvivik.core.network.cache

/**
 * Una ficha pendiente de clasificar, con sus datos y su clasificación actual.
 */
data class FichaParaClasificar(
    val id: Int,
    val name: String,
    val genre: String?,
    val categoryId: String?,
    val releaseDate: String?,
    val seccion: String?,
    val generosClas: String?,
    val anio: Int?,
    val generosBrutos: String? = null,
    val claveTitulo: String? = null,
    val anioNombre: Int? = null,
)

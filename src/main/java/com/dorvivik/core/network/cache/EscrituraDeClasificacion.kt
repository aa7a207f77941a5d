package com.dorvivik.core.network.cache

/**
 * Una escritura de clasificación pendiente para la ficha [id].
 */
data class EscrituraDeClasificacion(
    val id: Int,
    val seccion: String,
    val generos: String?,
    val anio: Int?,
    val generosBrutos: String,
    val claveTitulo: String,
    val anioNombre: Int?,
    val cambiaApartado: Boolean,
)

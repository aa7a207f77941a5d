package com.dorvivik.core.network.cache

/** Cambio detectado en una serie concreta. */
data class CambioDeSerie(
    val seriesId: Int,
    val marcarCambiada: Long? = null,
    val rellenarMarca: Long? = null,
    val categoria: String? = null,
    val cambiaCategoria: Boolean = false,
    val genero: String? = null
)

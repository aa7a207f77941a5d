package com.dorvivik.core.network.cache

/** Valor de época del catálogo, guardado bajo [id] (por defecto 0). */
data class EpocaDelCatalogo(
    val id: Int = 0,
    val valor: Long,
)

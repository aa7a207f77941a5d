package com.dorvivik.core.network.cache

/** Cambio del catálogo detectado en una revisión. */
data class CambioDelCatalogo(val seq: Long = 0, val tipo: Int, val id: Int)

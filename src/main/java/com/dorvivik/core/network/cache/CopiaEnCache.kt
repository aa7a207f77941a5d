package com.dorvivik.core.network.cache

/** Una copia presente en cache. */
data class CopiaEnCache(val id: Int, val name: String, val anio: Int?, val alta: Long)

package com.dorvivik.core.network.cache

/** Fila mínima de un canal por normalizar: su id y su nombre. */
data class FilaCanalPorNormalizar(val id: Int, val name: String)

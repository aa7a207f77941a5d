package com.dorvivik.core.network.cache

// Proyección compacta: id del VOD, categoría y género.
data class VodGenero(val vodId: Int, val categoryId: String?, val genre: String?)

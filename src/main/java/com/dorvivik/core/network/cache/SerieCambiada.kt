package com.dorvivik.core.network.cache

/**
 * Una serie cuya ficha cambió: su id y la fecha del cambio.
 */
data class SerieCambiada(val seriesId: Int, val cambio: Long)

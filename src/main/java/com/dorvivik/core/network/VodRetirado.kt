package com.dorvivik.core.network

import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.VodListado

/** Construye el retirado (id + nombre + icono) del VOD que sale, o null si no esta en el mapa. */
internal fun vodRetirado(losQueSalen: Map<Int, VodListado>, i: Int): MemoriaDeCopias.Retirado? =
    losQueSalen[i]?.let { MemoriaDeCopias.Retirado("vod", i, it.name, it.streamIcon) }

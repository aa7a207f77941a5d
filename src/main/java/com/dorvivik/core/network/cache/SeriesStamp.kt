package com.dorvivik.core.network.cache

/**
 * Una serie con solo su id y la fecha con la que el proveedor la anuncia,
 * que puede faltar.
 */
data class SeriesStamp(val seriesId: Int, val added: Long?)

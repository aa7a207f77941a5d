package com.dorvivik.core.network.cache

/**
 * Estado del proceso de caché
 */
data class CacheStatus(
    val isRunning: Boolean = false,
    val currentCategory: String = "",
    val cachedCount: Int = 0,
    val totalCount: Int = 0,
    val priorityGenre: String? = null
)

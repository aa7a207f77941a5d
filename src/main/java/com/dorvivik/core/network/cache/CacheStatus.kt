package com.dorvivik.core.network.cache

/**
 * Estado del proceso de caché
 */
data class CacheStatus(
    val isActive: Boolean = false,
    val label: String = "",
    val current: Int = 0,
    val total: Int = 0,
    val activePriorityCategory: String? = null
)

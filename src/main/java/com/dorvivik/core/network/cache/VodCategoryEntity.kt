package com.dorvivik.core.network.cache

import androidx.room.PrimaryKey

/**
 * Categoría del catálogo VOD cacheada localmente.
 */
data class VodCategoryEntity(
    @PrimaryKey val categoryId: String,
    val name: String,
    val cachedAt: Long = System.currentTimeMillis()
)

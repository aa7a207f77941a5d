/*
 * Stores one series category as a Room row keyed by its id, with its name and when it was cached.
 */
package com.dorvivik.core.network.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Unless one is passed, cachedAt takes the wall-clock millis when the object is built, not when it
 * is saved.
 */
@Entity(tableName = "series_categories")
data class SeriesCategoryEntity(
    @PrimaryKey val categoryId: String,
    val name: String,
    val cachedAt: Long = System.currentTimeMillis()
)

/*
 * Room row in cache_progress: one string value per key, timestamped at construction by default.
 */
package com.dorvivik.core.network.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cache_progress")
data class CacheProgressEntity(@PrimaryKey val key: String, val value: String, val updatedAt: Long = System.currentTimeMillis())

/*
 * Room row holding playback progress, keyed by contentId, contentType and episodeId together. Rows
 * built without an episodeId get 0, giving one slot per title and type.
 */
package com.dorvivik.core.network.cache

import androidx.room.Entity

@Entity(
    primaryKeys = ["contentId", "contentType", "episodeId"],
    tableName = "watchhistoryentity"
)
data class WatchHistoryEntity(
    val contentId: Int,
    val contentType: String,
    val episodeId: Int = 0,
    val seasonNumber: Int = 0,
    val episodeNumber: Int = 0,
    val title: String = "",
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val completed: Boolean = false,
    val lastWatchedAt: Long = System.currentTimeMillis()
)

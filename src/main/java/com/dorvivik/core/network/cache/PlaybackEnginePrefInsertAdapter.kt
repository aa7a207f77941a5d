/*
 * Writes a playback engine preference row into `playback_engine_pref`, replacing any row that
 * collides on a uniqueness constraint; Room takes the SQL from createQuery and then calls bind
 * once per entity.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("REDUNDANT_NULLABLE","FINAL_UPPER_BOUND")
class PlaybackEnginePrefInsertAdapter : EntityInsertAdapter<PlaybackEnginePrefEntity>() {
    public override fun createQuery(): String =
        "INSERT OR REPLACE INTO `playback_engine_pref` (`contentId`,`contentType`,`episodeId`,`decidedAtMs`,`forceSoftwareDecoding`) VALUES (?,?,?,?,?)"

    public override fun bind(statement: SQLiteStatement, entity: PlaybackEnginePrefEntity) {
        statement.bindLong(1, entity.contentId.toLong())
        statement.bindText(2, entity.contentType)
        statement.bindLong(3, entity.episodeId.toLong())
        statement.bindLong(4, entity.decidedAtMs)
        // Stored as integer 1 or 0, since SQLite has no boolean type.
        val _tmp: Int = if (entity.forceSoftwareDecoding) 1 else 0
        statement.bindLong(5, _tmp.toLong())
    }
}

/*
 * Room data access for the continue_list table, whose rows are keyed by content_id and
 * content_type. Reads return ids or rows filtered by a state of 'saved' or 'hidden', and the
 * ordered lists put the newest updated_at first. moverA moves a row to another id inside a
 * transaction.
 */
package com.dorvivik.core.network.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface ContinueListDao {
    /**
     * state 'saved' marks saved entries, and state 'hidden' marks hidden ones.
     */
    @Query("SELECT content_id FROM continue_list WHERE state = 'saved' AND content_type = :contentType ORDER BY updated_at DESC")
    suspend fun getSavedIds(contentType: String): List<String>

    /**
     * Same rows as getSavedIds but in no set order.
     */
    @Query("SELECT content_id FROM continue_list WHERE state = 'saved' AND content_type = :contentType")
    suspend fun idsDe(contentType: String): List<String>

    @Query("SELECT content_id FROM continue_list WHERE state = 'hidden' AND content_type = :contentType ORDER BY updated_at DESC")
    suspend fun getHiddenIds(contentType: String): List<String>

    @Query("SELECT * FROM continue_list WHERE content_id = :contentId AND content_type = :contentType LIMIT 1")
    suspend fun get(contentId: String, contentType: String): ContinueListEntity?

    @Query("SELECT * FROM continue_list WHERE state = 'saved' AND content_type = :contentType ORDER BY updated_at DESC")
    suspend fun getSaved(contentType: String): List<ContinueListEntity>

    /**
     * REPLACE overwrites a conflicting row, so this call both inserts and updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entry: ContinueListEntity)

    @Query("DELETE FROM continue_list WHERE content_id = :contentId AND content_type = :contentType AND state = 'hidden'")
    suspend fun deleteHiddenByContent(contentId: String, contentType: String)

    /**
     * Returns early when nuevo already has a row or viejo has none; otherwise the copy keeps every
     * other column.
     */
    @Transaction
    suspend fun moverA(viejo: String, nuevo: String, contentType: String) {
        get(nuevo, contentType)?.let { return }
        val original = get(viejo, contentType) ?: return
        upsert(original.copy(contentId = nuevo))
        // Deletes the old id in any state.
        deleteByContent(viejo, contentType)
        deleteHiddenByContent(nuevo, contentType)
    }

    @Query("DELETE FROM continue_list WHERE content_id = :contentId AND content_type = :contentType")
    suspend fun deleteByContent(contentId: String, contentType: String)

    @Query("DELETE FROM continue_list")
    suspend fun clearAll()
}

package com.dorvivik.core.network.cache

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Room database for the local user data:
 * - `watch_history`: watch-history progress.
 * - `continue_list`: the continue list.
 */
    @Database(
        entities = [
            WatchHistoryEntity::class,
            ContinueListEntity::class
        ],
        version = 2,
        exportSchema = true
    )
    /**
     * Raising the version requires a Migration from the previous one, registered where the
     * database is built.
     */
    internal abstract class UserDataDatabase : RoomDatabase() {
        abstract fun watchHistoryDao(): WatchHistoryDao
        abstract fun continueListDao(): ContinueListDao
    }

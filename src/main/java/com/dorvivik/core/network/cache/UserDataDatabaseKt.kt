/*
 * Defines the migration that upgrades the user-data database from schema version 1 to 2 by
 * creating the continue list table and its index; UserDataDatabaseModule registers it on the Room
 * builder.
 */
@file:JvmName("UserDataDatabaseKt")

package com.dorvivik.core.network.cache

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration from v1 to v2: adds the `continue_list` table and its index.
 */
internal val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The columns and the composite primary key match createAllTables exactly, so a migrated
        // file passes the same schema validation as a new one.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `continue_list` (" +
                "`content_id` TEXT NOT NULL, " +
                "`content_type` TEXT NOT NULL, " +
                "`state` TEXT NOT NULL, " +
                "`updated_at` INTEGER NOT NULL, " +
                "PRIMARY KEY(`content_id`, `content_type`))"
        )
        // The index name and its column order (state, updated_at) must match the expected index in
        // onValidateSchema.
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_continue_list_state_updated_at` " +
                "ON `continue_list` (`state`, `updated_at`)"
        )
    }
}

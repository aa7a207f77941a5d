/*
 * Declares the DataStore and flag key that UserDataMigrator checks to skip migration, and sets
 * once copying is verified or nothing is left to copy.
 */
@file:JvmName("UserDataMigratorKt")

package com.dorvivik.core.network.cache

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.preferencesDataStore


/**
 * Renaming this file would hide the stored flag, so migration would run again.
 */
internal val Context.userDataMigrationStore: DataStore<Preferences> by preferencesDataStore(
    name = USER_DATA_MIGRATION_FILE
)

internal val KEY_MIGRATED = booleanPreferencesKey("user_data_migrated")

private const val USER_DATA_MIGRATION_FILE = "user_data_migration"

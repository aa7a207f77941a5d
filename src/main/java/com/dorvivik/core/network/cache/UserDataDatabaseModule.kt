/*
 * Hilt module that builds one Room database in the application context, stored in the file
 * user_data.db, and exposes its two DAOs as singletons, so every injection point shares the same
 * database and DAO instances.
 */
package com.dorvivik.core.network.cache

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal object UserDataDatabaseModule {

    /**
     * Registering MIGRATION_1_2 lets an existing version 1 file be upgraded in place to version 2.
     */
    @Provides
    @Singleton
    fun provideUserDataDatabase(@ApplicationContext context: Context): UserDataDatabase =
        Room.databaseBuilder(context, UserDataDatabase::class.java, "user_data.db")
            .addMigrations(MIGRATION_1_2)
            .build()

    @Provides
    @Singleton
    fun provideWatchHistoryDao(database: UserDataDatabase): WatchHistoryDao =
        database.watchHistoryDao()

    @Provides
    @Singleton
    fun provideContinueListDao(database: UserDataDatabase): ContinueListDao =
        database.continueListDao()
}

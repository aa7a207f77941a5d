/*
 * Provides the app-wide Room database for the catalog cache and its DAO through Hilt, each as a
 * singleton. The database is built with a custom open-helper factory, a chain of schema migrations
 * and an open callback, and the DAO provider reuses that same database instance.
 */
package com.dorvivik.core.network.cache

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object CatalogCacheDatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): CatalogCacheDatabase {
        // The migrations cover each single step from 9 to 18. A stored version without a path
        // through them falls back to dropping all tables, so the cache is rebuilt empty.
        return Room.databaseBuilder(
            context,
            CatalogCacheDatabase::class.java,
            "catalog_cache.db",
        )
            .openHelperFactory(EsperaALaMigracion.fabrica())
            .addMigrations(
                MIGRATION_9_10,
                MIGRATION_10_11,
                MIGRATION_11_12,
                MIGRATION_12_13,
                MIGRATION_13_14,
                MIGRATION_14_15,
                MIGRATION_15_16,
                MIGRATION_16_17,
                MIGRATION_17_18,
            )
            .addCallback(object : RoomDatabase.Callback() {
                // Room calls onOpen on every open, not only on creation, so instalar runs on
                // existing databases too.
                override fun onOpen(db: SupportSQLiteDatabase) {
                    DiarioDelCatalogo.instalar(db)
                }
            })
            .fallbackToDestructiveMigration(dropAllTables = true)
            .build()
    }

    /**
     * Because the database is a singleton, every DAO handed out works on the same database
     * connection.
     */
    @Provides
    @Singleton
    fun provideDao(database: CatalogCacheDatabase): CatalogCacheDao = database.catalogCacheDao()
}

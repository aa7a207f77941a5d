/*
 * Declares the Room database for the catalog cache at schema version 18, with twelve entity
 * classes as its tables and a single DAO accessor.
 */
package com.dorvivik.core.network.cache

import androidx.room.Database
import androidx.room.RoomDatabase

// ── Base de datos ─────────────────────────────────────────────────────────────

@Database(
    entities = [
        VodCacheEntity::class,
        VodCategoryEntity::class,
        SeriesCategoryEntity::class,
        LiveCategoryEntity::class,
        SeriesCacheEntity::class,
        CacheProgressEntity::class,
        LiveStreamEntity::class,
        EpgProgrammeEntity::class,
        EpgProgrammeNuevaEntity::class,
        // Tablas del DiarioDelCatalogo; la migración 17→18 las crea con DiarioDelCatalogo.crearTablas.
        DiarioApiRowEntity::class,
        DiarioPasadaRowEntity::class,
        DiarioHitRowEntity::class,
    ],
    version = 18,
    exportSchema = false,
)
/**
 * Room generates the concrete subclass. Raising version above 18 needs a matching Migration for
 * databases already on 18, or Room cannot open them unless a destructive fallback is configured.
 */
abstract class CatalogCacheDatabase : RoomDatabase() {
    abstract fun catalogCacheDao(): CatalogCacheDao
}

/*
 * Defines the Room migrations that move the catalog cache schema step by step from version 9 to
 * 18, each a Migration whose migrate runs SQL on the open database. Most steps add a column only
 * after columnExists reports it absent, and tables are created with IF NOT EXISTS or dropped with
 * IF EXISTS. As a result, a step still succeeds on a database that already holds part of its
 * change. Room chains steps whose versions connect and runs them in ascending order.
 */
package com.dorvivik.core.network.cache

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migración 9→10: elimina watch_history.
 */
internal val MIGRATION_9_10 = object : Migration(9, 10) {
    // IF EXISTS keeps the drop from failing when the table is not there.
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS watch_history")
    }
}

/**
 * Migración 10→11: elimina image_cache.
 */
internal val MIGRATION_10_11 = object : Migration(10, 11) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS image_cache")
    }
}

/**
 * Migración 11→12: añade contentUpdatedAt a series_cache si falta.
 */
internal val MIGRATION_11_12 = object : Migration(11, 12) {
    override fun migrate(db: SupportSQLiteDatabase) {
        addContentUpdatedAtIfMissing(db)
    }
}

/**
 * Migración 12→13: crea la tabla playback_engine_pref y añade contentUpdatedAt a
 * series_cache si falta.
 */
internal val MIGRATION_12_13 = object : Migration(12, 13) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The composite primary key allows one row per contentId, contentType and episodeId
        // triple.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS playback_engine_pref (" +
                "contentId INTEGER NOT NULL, " +
                "contentType TEXT NOT NULL, " +
                "episodeId INTEGER NOT NULL, " +
                "decidedAtMs INTEGER NOT NULL, " +
                "PRIMARY KEY(contentId, contentType, episodeId))",
        )
        // This repeats the 11→12 step. Because the helper checks the column first, a database that
        // already passed 11→12 is left unchanged here.
        addContentUpdatedAtIfMissing(db)
    }
}

/**
 * Migración 13→14: añade forceSoftwareDecoding a playback_engine_pref.
 */
internal val MIGRATION_13_14 = object : Migration(13, 14) {
    override fun migrate(db: SupportSQLiteDatabase) {
        if (!columnExists(db, "playback_engine_pref", "forceSoftwareDecoding")) {
            // SQLite requires a non-null default when adding a NOT NULL column, so existing rows
            // read 0.
            db.execSQL("ALTER TABLE playback_engine_pref ADD COLUMN forceSoftwareDecoding INTEGER NOT NULL DEFAULT 0")
        }
    }
}

/**
 * Migración 14→15: añade las columnas *Norm a vod_cache, series_cache y live_streams.
 */
internal val MIGRATION_14_15 = object : Migration(14, 15) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // live_streams gains only nameNorm, while vod_cache and series_cache gain four columns.
        // Each column is checked separately, so a table that already has nameNorm still gains the
        // other three.
        val colsVodSeries = listOf("nameNorm", "castNorm", "directorNorm", "genreNorm")
        val colsLive = listOf("nameNorm")
        listOf(
            "vod_cache" to colsVodSeries,
            "series_cache" to colsVodSeries,
            "live_streams" to colsLive,
        ).forEach { (table, cols) ->
            cols.forEach { col ->
                if (!columnExists(db, table, col)) {
                    db.execSQL("ALTER TABLE $table ADD COLUMN $col TEXT DEFAULT NULL")
                }
            }
        }
    }
}

/**
 * Migración 15→16: añade a vod_cache y series_cache las columnas
 *   seccion TEXT, generosClas TEXT y anio INTEGER.
 */
internal val MIGRATION_15_16 = object : Migration(15, 16) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Each column is checked on its own, so a table that already has seccion but lacks anio
        // gains only anio.
        for (tabla in listOf("vod_cache", "series_cache")) {
            if (!columnExists(db, tabla, "seccion")) db.execSQL("ALTER TABLE $tabla ADD COLUMN seccion TEXT DEFAULT NULL")
            if (!columnExists(db, tabla, "generosClas")) db.execSQL("ALTER TABLE $tabla ADD COLUMN generosClas TEXT DEFAULT NULL")
            if (!columnExists(db, tabla, "anio")) db.execSQL("ALTER TABLE $tabla ADD COLUMN anio INTEGER DEFAULT NULL")
        }
    }
}

/**
 * Migración 16→17:
 *  1) Crea epg_programmes_nueva.
 *  2) Añade tmdbReintentar + tmdbIntentos a vod_cache y series_cache.
 */
internal val MIGRATION_16_17 = object : Migration(16, 17) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS epg_programmes_nueva (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "channelId TEXT NOT NULL, title TEXT NOT NULL, description TEXT, " +
                "category TEXT, startTimestamp INTEGER NOT NULL, " +
                "endTimestamp INTEGER NOT NULL, cachedAt INTEGER NOT NULL)",
        )
        // Both columns are nullable with a NULL default, so rows that exist before this step read
        // NULL for both.
        for (tabla in listOf("vod_cache", "series_cache")) {
            if (!columnExists(db, tabla, "tmdbReintentar")) {
                db.execSQL("ALTER TABLE $tabla ADD COLUMN tmdbReintentar INTEGER DEFAULT NULL")
            }
            if (!columnExists(db, tabla, "tmdbIntentos")) {
                db.execSQL("ALTER TABLE $tabla ADD COLUMN tmdbIntentos INTEGER DEFAULT NULL")
            }
        }
    }
}

/**
 * Migración 17→18: añade claveTitulo, anioNombre y generosBrutos a vod_cache y
 * series_cache, y luego crea las tablas del DiarioDelCatalogo y lo instala.
 */
internal val MIGRATION_17_18 = object : Migration(17, 18) {
    override fun migrate(db: SupportSQLiteDatabase) {
        for (tabla in listOf("vod_cache", "series_cache")) {
            if (!columnExists(db, tabla, "claveTitulo")) {
                db.execSQL("ALTER TABLE $tabla ADD COLUMN claveTitulo TEXT DEFAULT NULL")
            }
            if (!columnExists(db, tabla, "anioNombre")) {
                db.execSQL("ALTER TABLE $tabla ADD COLUMN anioNombre INTEGER DEFAULT NULL")
            }
            if (!columnExists(db, tabla, "generosBrutos")) {
                db.execSQL("ALTER TABLE $tabla ADD COLUMN generosBrutos TEXT DEFAULT NULL")
            }
        }
        // An exception thrown by either call propagates out of migrate, so the upgrade to 18 does
        // not complete.
        DiarioDelCatalogo.crearTablas(db)
        DiarioDelCatalogo.instalar(db)
    }
}

/**
 * Shared by 11→12 and 12→13. The nullable INTEGER column matches the Long? that the series_cache
 * insert adapter binds at index 24.
 */
private fun addContentUpdatedAtIfMissing(db: SupportSQLiteDatabase) {
    if (!columnExists(db, "series_cache", "contentUpdatedAt")) {
        db.execSQL("ALTER TABLE series_cache ADD COLUMN contentUpdatedAt INTEGER DEFAULT NULL")
    }
}

// Busca la columna entre los nombres que devuelve PRAGMA table_info.
private fun columnExists(db: SupportSQLiteDatabase, table: String, column: String): Boolean {
    // use closes the cursor even if reading throws. The sequence yields one column name per row
    // and ends when moveToNext returns false, and any stops at the first exact, case-sensitive
    // match. A table that does not exist yields no rows, so the result is false.
    return db.query("PRAGMA table_info($table)").use { cursor ->
        val nameIdx = cursor.getColumnIndex("name")
        // For example, with columns id, name and seccion, checking seccion reads three rows and
        // returns true, while checking anio reads all three rows and returns false.
        generateSequence { if (cursor.moveToNext()) cursor.getString(nameIdx) else null }.any { it == column }
    }
}

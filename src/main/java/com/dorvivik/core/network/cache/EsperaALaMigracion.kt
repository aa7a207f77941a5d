package com.dorvivik.core.network.cache

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import migracion.CompuertaDeMigracion
import java.util.concurrent.TimeUnit

/**
 * Fábrica del helper de la base que, mientras la compuerta de migración está activa,
 * espera como mucho 120 s a que se abra antes de entregar la base.
 */
object EsperaALaMigracion {

    fun fabrica(): SupportSQLiteOpenHelper.Factory = SupportSQLiteOpenHelper.Factory { config ->
        val real = FrameworkSQLiteOpenHelperFactory().create(config)
        // Only the two database getters are overridden; every other call goes straight to the real
        // helper.
        object : SupportSQLiteOpenHelper by real {
            override val readableDatabase: SupportSQLiteDatabase
                get() {
                    if (CompuertaDeMigracion.activa) {
                        // Waits at most 120 s; a timeout or interruption is swallowed, so the real
                        // database is returned even if the migration has not finished.
                        runCatching { CompuertaDeMigracion.terminada.await(120_000L, TimeUnit.MILLISECONDS) }
                    }
                    return real.readableDatabase
                }

            override val writableDatabase: SupportSQLiteDatabase
                get() {
                    if (CompuertaDeMigracion.activa) {
                        runCatching { CompuertaDeMigracion.terminada.await(120_000L, TimeUnit.MILLISECONDS) }
                    }
                    return real.writableDatabase
                }
        }
    }
}

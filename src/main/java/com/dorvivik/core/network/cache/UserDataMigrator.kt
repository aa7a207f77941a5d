package com.dorvivik.core.network.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.datastore.preferences.core.edit
import javax.inject.Inject
import javax.inject.Singleton
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.first

/**
 * Migra el historial de visionado de `catalog_cache.db` (modelo antiguo) a
 * `user_data.db` (modelo nuevo).
 *
 * - La base de datos antigua se lee en solo lectura y NO se borra ni se toca: si la
 *   copia fallara a mitad, en el siguiente arranque se reintenta.
 * - Idempotente: una marca en DataStore evita re-migrar.
 */
@Singleton
class UserDataMigrator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val watchHistoryDao: WatchHistoryDao
) {
    /**
     * The mirror flag in SharedPreferences can be read without suspending, for callers that cannot
     * wait on DataStore.
     */
    companion object {
        private const val TAG = "ETV_USERDATA_MIG"
        private const val PREFS_ESPEJO = "user_data_migration_espejo"
        private const val CLAVE_ESPEJO = "migrado"

        /**
         * true si ya hay marca de migración hecha (lectura SÍNCRONA y resistente:
         * SharedPreferences simple, envuelta en runCatching para que ningún fallo
         * se propague; ante error devuelve false).
         */
        fun yaMigrado(context: Context): Boolean = runCatching {
            // Any failure, or a missing flag, reads as "not migrated".
            context.getSharedPreferences(PREFS_ESPEJO, Context.MODE_PRIVATE)
                .getBoolean(CLAVE_ESPEJO, false)
        }.getOrDefault(false)

        private fun marcarEspejoRapido(context: Context) {
            runCatching {
                context.getSharedPreferences(PREFS_ESPEJO, Context.MODE_PRIVATE)
                    .edit().putBoolean(CLAVE_ESPEJO, true).apply()
            }
        }
    }

    suspend fun migrateIfNeeded() {
        // The DataStore flag decides whether migration runs; the mirror is only a copy of it.
        val preferencias = context.userDataMigrationStore.data.first()
        val yaHecha = preferencias[KEY_MIGRATED] == true
        if (yaHecha) {
            // Rewriting the mirror here repairs it if an earlier mirror write failed after
            // DataStore was set.
            marcarEspejoRapido(context)
            return
        }

        // An unreadable legacy database is marked done and never retried, unlike a failed copy
        // below.
        val filas = try {
            readLegacyRows()
        } catch (t: Throwable) {
            // Base antigua ilegible: no hay nada que rescatar. Se marca hecha.
            Log.w(TAG, "DB antigua ilegible (${t.javaClass.simpleName}: ${t.message}) — user_data.db empieza vacia")
            markMigrated()
            return
        }

        if (filas.isEmpty()) {
            Log.w(TAG, "Sin filas que migrar (instalacion nueva o tabla vacia)")
            markMigrated()
            return
        }

        try {
            // Upsert con las MISMAS claves: una fila ya presente en el destino (caso
            // reintento tras fallo a mitad) se sobrescribe con la misma — idempotente.
            filas.forEach { watchHistoryDao.upsert(it) }

            // Verificación antes de dar por buena la migración.
            val enDestino = watchHistoryDao.countAll()
            // Uses >= rather than ==, because rows left by an earlier partial attempt are counted
            // too.
            if (enDestino >= filas.size) {
                markMigrated()
                Log.w(TAG, "Migracion OK: ${filas.size} filas copiadas a user_data.db (destino=$enDestino)")
            } else {
                Log.e(TAG, "Conteo no cuadra (leidas=${filas.size}, destino=$enDestino) — se reintentara en el proximo arranque")
            }
        } catch (t: Throwable) {
            // Fallo a mitad: NO se marca hecha (el siguiente arranque reintenta) y
            // catalog_cache.db queda intacto porque solo se lee.
            Log.e(TAG, "Copia fallida (${t.message}) — se reintentara en el proximo arranque", t)
        }
    }

    /**
     * DataStore is written first. If the mirror write then fails, the next run takes the early
     * return and writes the mirror again.
     */
    private suspend fun markMigrated() {
        // DataStore es la fuente de verdad de la migración; el espejo síncrono en
        // SharedPreferences se escribe por separado y a prueba de fallos
        // (runCatching dentro).
        context.userDataMigrationStore.edit { it[KEY_MIGRATED] = true }
        marcarEspejoRapido(context)
    }

    /**
     * Lee las filas directamente con SQLiteDatabase en solo lectura, sin pasar por Room.
     *
     * Robustez ante esquemas viejos: si la tabla no existe se devuelve vacío; si una
     * columna text viene null se sustituye por "".
     */
    private fun readLegacyRows(): List<WatchHistoryEntity> {
        val dbFile = context.getDatabasePath("catalog_cache.db")
        // With no legacy file the result is empty, and the caller marks migration done.
        if (!dbFile.exists()) return emptyList()

        val out = ArrayList<WatchHistoryEntity>()
        SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            val tabla = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name='watch_history'",
                null
            )
            val existe = tabla.use { it.moveToFirst() }
            // This return exits the function; both use blocks close the cursor and the database
            // first.
            if (!existe) return emptyList()

            db.rawQuery(
                "SELECT content_id, content_type, episode_id, season_number, episode_number, " +
                "title, position_ms, duration_ms, completed, last_watched_at FROM watch_history",
                null
            ).use { c ->
                while (c.moveToNext()) {
                    // Column indexes follow the SELECT order. completed is stored as an integer,
                    // where any non-zero value means true.
                    out += WatchHistoryEntity(
                        contentId = c.getInt(0),
                        contentType = c.getString(1) ?: "",
                        episodeId = c.getInt(2),
                        seasonNumber = c.getInt(3),
                        episodeNumber = c.getInt(4),
                        title = c.getString(5) ?: "",
                        positionMs = c.getLong(6),
                        durationMs = c.getLong(7),
                        completed = c.getInt(8) != 0,
                        lastWatchedAt = c.getLong(9)
                    )
                }
            }
        }
        return out
    }
}

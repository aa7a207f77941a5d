/*
 * Builds an old-style catalog_cache.db holding a watch_history table with raw SQL, then opens
 * user_data.db. It runs UserDataMigrator twice to check that the rows move over only once and that
 * the history DAO's queries read them back.
 */
package com.dorvivik.core.network.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** user_data.db: the watch history moved over once from the old catalogue file, then read back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UserDataTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun theOldWatchHistoryMovesOverOnceAndFeedsContinueWatching() = runBlocking {
        // The databases directory may not exist yet in a fresh test context, so it is created
        // before SQLite opens the file.
        context.getDatabasePath("catalog_cache.db").also { it.parentFile?.mkdirs() }.let { f ->
            SQLiteDatabase.openOrCreateDatabase(f, null).use { db ->
                db.execSQL("CREATE TABLE watch_history (content_id INTEGER, content_type TEXT, episode_id INTEGER, season_number INTEGER, " +
                    "episode_number INTEGER, title TEXT, position_ms INTEGER, duration_ms INTEGER, completed INTEGER, last_watched_at INTEGER)")
                // An unfinished film: 60000 of 6120000 ms watched, with completed set to 0.
                db.execSQL("INSERT INTO watch_history VALUES (1001, 'vod', 0, 0, 0, 'El faro', 60000, 6120000, 0, 2000)")
                // A finished episode: its position equals its duration and completed is 1.
                db.execSQL("INSERT INTO watch_history VALUES (5001, 'series', 50011, 1, 1, 'La llegada', 2700000, 2700000, 1, 1000)")
            }
        }
        val db = UserDataDatabaseModule.provideUserDataDatabase(context)
        val historial = UserDataDatabaseModule.provideWatchHistoryDao(db)
        val migrador = UserDataMigrator(context, historial)
        migrador.migrateIfNeeded()
        // The second call must find the migration already done; the count of 2 shows it added no
        // duplicates.
        migrador.migrateIfNeeded()
        assertEquals(2, historial.countAll())
        assertTrue(UserDataMigrator.yaMigrado(context))
        // Only the unfinished film is offered for continue watching; the finished episode is not.
        assertEquals(listOf(1001), historial.getContinueWatching().map { it.contentId })
        assertEquals(listOf(50011), historial.getCompletedEpisodeIds(5001))
        db.close()
    }
}

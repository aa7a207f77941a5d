/*
 * Reads and migrates player values kept in the player DataStore. The user settings act as the
 * trigger for one value and as the destination for the other. Watched time counts only for the
 * stored date, so a new day reads as zero without anything being cleared.
 */
package app.player

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import app.settings2.UserSettings
import app.settings2.UserSettingsRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class WatchTimePreferences(
    private val context: Context,
    private val ajustes: UserSettings,
) {
    // Today's watched time, re-read whenever the watch limit setting changes.
    @OptIn(ExperimentalCoroutinesApi::class)
    val watchTimeToday: Flow<Long> = ajustes.watchLimit.transformLatest {
        // transformLatest cancels the running DataStore collection and starts a fresh one each
        // time the watch limit emits.
        emitAll(
            context.playerDataStore.data.map { prefs ->
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                // Today is formatted in the default time zone on each store emission, so a
                // midnight rollover shows only at the next emission or restart. A stale date, or a
                // missing time with a matching date, gives 0.
                if (prefs[watchDateKey] == today) prefs[watchTimeTodayKey] ?: 0L else 0L
            }
        )
    }

    // Copies the player's fill-screen flag into the user settings unless they already have one;
    // any failure is swallowed.
    suspend fun syncFullscreenSetting() {
        runCatching {
            val userHasPref = ajustes.hasPreference()
            if (!userHasPref) {
                // Only the current snapshot of the player store is read.
                val legacy = context.playerDataStore.data.first()[fullscreenKey]
                // When the player store has no flag, the settings are left untouched.
                if (legacy != null) {
                    (ajustes as UserSettingsRepository).dataStore.edit { prefs ->
                        prefs[booleanPreferencesKey("video_llenar_pantalla")] = legacy
                    }
                }
            }
        }
    }

    companion object {
        val watchTimeTodayKey = longPreferencesKey("watch_time_today_ms")
        val watchDateKey = stringPreferencesKey("watch_date")
        /**
         * This key uses the same name as the key written into the settings store, so the flag
         * keeps its name when it moves between stores.
         */
        val fullscreenKey = booleanPreferencesKey("video_llenar_pantalla")
    }

}

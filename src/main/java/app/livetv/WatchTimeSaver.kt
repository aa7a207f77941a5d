/*
 * Adds newEntry to a running per-channel total in the watch-time preferences DataStore.
 */
package app.livetv

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import app.flow.watchTimeDataStore

import com.dorvivik.feature.epg.LiveTvViewModel

internal suspend fun WatchTimeSaver(channelId: Int, viewModel: LiveTvViewModel, newEntry: Long) {
    val key = longPreferencesKey("watch_time_$channelId")
    viewModel.context.watchTimeDataStore.edit { currentMap ->
        val existing = currentMap[key] ?: 0L
        currentMap[key] = existing + newEntry
    }
}

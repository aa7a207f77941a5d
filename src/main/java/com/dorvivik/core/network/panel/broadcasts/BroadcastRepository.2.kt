package com.dorvivik.core.network.panel.broadcasts

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

private const val TAG = "ETV_BROADCAST"

// DataStore propio para la cache local de broadcasts.
internal val Context.broadcastsLocalStore: DataStore<Preferences>
    by preferencesDataStore(name = "broadcasts_local")

/**
 * Key names are what the store persists; renaming one leaves values saved under the old name
 * unread.
 */
internal val KEY_CACHED_BROADCASTS_JSON = stringPreferencesKey("cached_broadcasts_json")
internal val KEY_LAST_FETCH_AT_MS = longPreferencesKey("last_fetch_at_ms")
/**
 * Private, unlike the other keys, so only this file can read it.
 */
private val KEY_LAST_SERVER_TIME = stringPreferencesKey("last_server_time")
internal val KEY_DISMISSED_IDS = stringSetPreferencesKey("dismissed_ids")

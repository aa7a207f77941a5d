package com.dorvivik.core.network.panel.broadcasts

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longKey
import androidx.datastore.preferences.core.stringKey
import androidx.datastore.preferences.core.stringSetKey
import androidx.datastore.preferences.preferencesDataStore

private const val TAG = "ETV_BROADCAST"

// DataStore propio para la cache local de broadcasts.
internal val Context.broadcastsLocalStore: DataStore<Preferences>
    by preferencesDataStore(name = "broadcasts_local")

/**
 * Key names are what the store persists; renaming one leaves values saved under the old name
 * unread.
 */
internal val KEY_CACHED_BROADCASTS_JSON = stringKey("cached_broadcasts_json")
internal val KEY_LAST_FETCH_AT_MS = longKey("last_fetch_at_ms")
/**
 * Private, unlike the other keys, so only this file can read it.
 */
private val KEY_LAST_SERVER_TIME = stringKey("last_server_time")
internal val KEY_DISMISSED_IDS = stringSetKey("dismissed_ids")

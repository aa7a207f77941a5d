package com.dorvivik.core.network.panel.vpnpool

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

private const val TAG: String = "ETV_VPN_POOL"

/**
 * Un DataStore Preferences aparte (`vpn_pool`) que guarda el JSON de candidatos,
 * la marca `fetched_at_ms` y el `active_index` del candidato activo.
 */
internal val Context.vpnPoolStore: DataStore<Preferences> by preferencesDataStore(name = "vpn_pool")

/**
 * Holds the whole candidate list as one JSON string; the fetch time and the active index sit
 * beside it in the same store.
 */
internal val KEY_ENDPOINTS_JSON: Preferences.Key<String> = stringPreferencesKey("endpoints_json")

internal val KEY_FETCHED_AT_MS: Preferences.Key<Long> = longPreferencesKey("fetched_at_ms")

/**
 * Index of the active candidate within the stored candidate list.
 */
internal val KEY_ACTIVE_INDEX: Preferences.Key<Int> = intPreferencesKey("active_index")

/*
 * Declares the Context-scoped Preferences DataStore named client_account_info, plus the two keys
 * AccountInfoRepository reads and writes: the account JSON and the write time in epoch
 * milliseconds.
 */
@file:JvmName("AccountInfoRepositoryKt")

package com.dorvivik.core.network.panel.accountinfo

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

internal val Context.clientAccountInfoStore: DataStore<Preferences> by preferencesDataStore(
    name = "client_account_info",
)

private const val TAG = "ETV_ACCOUNT"

internal val KEY_ACCOUNT_INFO_JSON = stringPreferencesKey("account_info_json")
internal val KEY_SYNCED_AT_LOCAL_MS = longPreferencesKey("synced_at_local_ms")

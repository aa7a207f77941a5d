package com.dorvivik.core.network.panel.renovacion

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

private const val TAG = "ETV_RENOVACION"

/**
 * The delegate gives one DataStore per process for this file; never open a second one.
 */
internal val Context.renovacionStore by preferencesDataStore("renovacion")

@JvmName("renovacionStoreDe")
internal fun getRenovacionStore(context: Context) = context.renovacionStore

internal val KEY_MEMORIA = stringPreferencesKey("memoria_json")
internal val KEY_COLA = stringPreferencesKey("cola_json")

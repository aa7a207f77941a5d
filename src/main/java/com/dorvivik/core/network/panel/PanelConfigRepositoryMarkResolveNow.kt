package com.dorvivik.core.network.panel

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Anota el instante de la última resolución (epoch en ms, UTC).
 */
internal suspend fun markResolveNow(preferences: MutablePreferences) {
    // This is wall-clock time, so it shifts if the device clock changes.
    preferences[KEY_LAST_RESOLVE_MS] = System.currentTimeMillis()
}

package com.dorvivik.core.network.panel

import androidx.datastore.preferences.core.MutablePreferences

/** Vacía el almacén de salud (contadores + `lastResolveMs`). */
internal suspend fun clearHealthCounters(preferences: MutablePreferences) {
    // This removes every key in this store, not only the two counters.
    preferences.clear()
}

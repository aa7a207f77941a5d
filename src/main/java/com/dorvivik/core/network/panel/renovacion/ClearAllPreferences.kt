/*
 * Removes every key from the given mutable preferences, whichever store they belong to.
 */
package com.dorvivik.core.network.panel.renovacion

import androidx.datastore.preferences.core.MutablePreferences

internal object ClearAllPreferences {
    suspend fun run(prefs: MutablePreferences) {
        prefs.clear()
    }
}

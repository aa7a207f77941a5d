/*
 * A DataStore edit block that stores the given version under LAST_INSTALLED_VC_KEY.
 */
package com.dorvivik.app

import androidx.datastore.preferences.core.MutablePreferences

class SaveUpdateTimestamp(private val currentVersion: Long) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[LAST_INSTALLED_VC_KEY] = currentVersion
    }
}

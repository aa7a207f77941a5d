package com.dorvivik.app

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores [value] under [PreferenceKeys.storedLong] when the preferences are edited.
 */
class SavePreferenceLambda(
    val value: Long,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        // Replaces any value already stored under this key.
        preferences[PreferenceKeys.storedLong] = value
    }
}

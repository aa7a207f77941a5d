/*
 * Edit action for DataStore.edit that stores the given string, unchanged, as the vodBufferProfile
 * preference.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

class StringPrefSetter(private val value: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.vodBufferProfile] = value
    }
}

/*
 * Edit action for DataStore.edit that stores the given flag under the weatherEnabled preference
 * key.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

class FlagPrefSetter(private val flag: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.weatherEnabled] = flag
    }
}

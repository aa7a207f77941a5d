/*
 * Edit action for DataStore.edit that stores the given flag as the videoFillScreen preference.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

class BooleanPrefSetter(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.videoFillScreen] = enabled
    }
}

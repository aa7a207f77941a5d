/*
 * Edit action for DataStore.edit that writes both coordinates in one transaction: primary goes to
 * weatherLat and secondary goes to weatherLon.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

class DoublePairPrefSetter(private val primary: Double, private val secondary: Double) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.weatherLat] = primary
        preferences[PreferenceKeys.weatherLon] = secondary
    }
}

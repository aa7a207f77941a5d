package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

class ThemeStringPrefWriter(private val value: String) : suspend (MutablePreferences) -> Unit {
    // Storing a new city drops the previously stored coordinates.
    override suspend fun invoke(preferences: MutablePreferences) {
        // Surrounding spaces are trimmed, so an all-blank value stores an empty city.
        preferences[PreferenceKeys.weatherCity] = value.trim()
        preferences.remove(PreferenceKeys.weatherLat)
        preferences.remove(PreferenceKeys.weatherLon)
    }
}

package app.devicekey

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * Sets [key] to [value] in the given [MutablePreferences].
 */
internal class SetPreferenceAction(
    private val key: Preferences.Key<String>,
    private val value: String,
) {
    /**
     * Replaces any value already stored under the key.
     */
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[key] = value
    }
}

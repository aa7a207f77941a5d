/*
 * Wraps removal of one typed preference key as a suspend action applied to a MutablePreferences.
 */
package app.devicekey

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Removes [key] from the given [MutablePreferences]. */
internal class RemovePreferenceAction<T>(
    private val key: Preferences.Key<T>,
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences.remove(key)
    }
}

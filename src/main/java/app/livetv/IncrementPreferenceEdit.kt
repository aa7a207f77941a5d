/*
 * Adds a fixed amount to a stored Long preference during a DataStore edit.
 */
package app.livetv

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

class IncrementPreferenceEdit(
    private val key: Preferences.Key<Long>,
    private val amount: Long,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(prefs: MutablePreferences) {
        // A missing key counts as 0, so a first increment by 5 stores 5.
        prefs[key] = (prefs[key] ?: 0L) + amount
    }
}

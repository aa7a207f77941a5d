/*
 * Removes the stored config URI and name from a DataStore edit, leaving every other preference
 * untouched.
 */
package app.vpn2

import androidx.datastore.preferences.core.MutablePreferences

internal class ClearPreferencesAction : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences): Unit {
        preferences.remove(EstadoDescargaStore.configUriKey)
        preferences.remove(EstadoDescargaStore.configNameKey)
    }
}

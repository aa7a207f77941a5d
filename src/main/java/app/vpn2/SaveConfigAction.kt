/*
 * Saves a config URI and name into a DataStore edit block, overwriting any earlier values.
 */
package app.vpn2

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveConfigAction(private val configUri: String, private val configName: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences): Unit {
        // Trimming drops surrounding whitespace before it is persisted.
        preferences[EstadoDescargaStore.configUriKey] = configUri.trim()
        preferences[EstadoDescargaStore.configNameKey] = configName.trim()
    }
}

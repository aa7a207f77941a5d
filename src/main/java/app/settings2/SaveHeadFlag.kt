/*
 * Writes the given Boolean unchanged to the searchHistoryEnabled preference key and leaves every
 * other key untouched.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveHeadFlag(private val debugLoggingHeadTurbo: Boolean) : suspend (MutablePreferences) -> Unit {
  override suspend operator fun invoke(prefs: MutablePreferences) {
    prefs[PreferenceKeys.searchHistoryEnabled] = debugLoggingHeadTurbo
  }
}

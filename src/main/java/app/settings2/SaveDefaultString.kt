/*
 * Stores the given string unchanged under the liveTvBufferProfile preference key, as a
 * MutablePreferences transform.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveDefaultString(private val normalized: String) : suspend (MutablePreferences) -> Unit {
  override suspend operator fun invoke(prefs: MutablePreferences) {
    prefs[PreferenceKeys.liveTvBufferProfile] = normalized
  }
}

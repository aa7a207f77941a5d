/*
 * Stores the given string unchanged as the audio language preference, as a MutablePreferences
 * transform.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveAudioStringSetting(private val normalized: String) : suspend (MutablePreferences) -> Unit {
  override suspend operator fun invoke(prefs: MutablePreferences) {
    prefs[PreferenceKeys.audioLanguage] = normalized
  }
}

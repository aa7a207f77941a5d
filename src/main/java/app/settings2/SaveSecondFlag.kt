/*
 * Stores the given Boolean under the hdmiSurroundSound key and changes no other preference.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveSecondFlag(private val dynamicSingleImdbTmdb: Boolean) : suspend (MutablePreferences) -> Unit {
  override suspend operator fun invoke(prefs: MutablePreferences) {
    prefs[PreferenceKeys.hdmiSurroundSound] = dynamicSingleImdbTmdb
  }
}

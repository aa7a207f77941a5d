/*
 * Writes minutes to inactivityKickMinutes exactly as given, with no clamping, unlike the timeout
 * and cache-size savers.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Guarda el tiempo de inactividad
 */
internal class SaveIntSetting(
  private val minutes: Int,
) : suspend (MutablePreferences) -> Unit {
  override suspend operator fun invoke(prefs: MutablePreferences) {
    prefs[PreferenceKeys.inactivityKickMinutes] = minutes
  }
}

/*
 * Stores liveTvSuperBannerMs clamped to 3000–15000 ms, so 1000 saves 3000 and 20000 saves 15000.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveTimeoutSetting(private val ms: Long) : suspend (MutablePreferences) -> Unit {
  override suspend operator fun invoke(prefs: MutablePreferences) {
    prefs[PreferenceKeys.liveTvSuperBannerMs] = ms.coerceIn(3000L, 15000L)
  }
}

/*
 * Writes minMs to catalogTotalMovies and maxMs to catalogTotalSeries exactly as given, without
 * clamping either value or comparing them.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveRangeSettings(
  private val minMs: Int,
  private val maxMs: Int,
) : suspend (MutablePreferences) -> Unit {
  override suspend operator fun invoke(prefs: MutablePreferences) {
    prefs[PreferenceKeys.catalogTotalMovies] = minMs
    prefs[PreferenceKeys.catalogTotalSeries] = maxMs
  }
}

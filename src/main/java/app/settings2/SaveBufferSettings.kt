/*
 * Writes the three Int values to catalogTotalChannels, catalogTotalMovies and catalogTotalSeries,
 * writes the Boolean to catalogLastSyncFailed, and always sets catalogSyncDone to true, all on the
 * same MutablePreferences.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveBufferSettings(private val minBufferMs: Int, private val maxBufferMs: Int, private val targetBufferMs: Int, private val backBufferMs: Boolean) : suspend (MutablePreferences) -> Unit {
  override suspend operator fun invoke(prefs: MutablePreferences) {
    prefs[PreferenceKeys.catalogTotalChannels] = minBufferMs
    prefs[PreferenceKeys.catalogTotalMovies] = maxBufferMs
    prefs[PreferenceKeys.catalogTotalSeries] = targetBufferMs
    prefs[PreferenceKeys.catalogLastSyncFailed] = backBufferMs
    prefs[PreferenceKeys.catalogSyncDone] = true
  }
}

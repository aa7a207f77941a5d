/*
 * Stores the image cache byte limit, clamped to the range 100 MiB to 1 GiB when positive.
 */
package app.settings2

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveCacheSize(private val clientHttpAuth: Long) : suspend (MutablePreferences) -> Unit {
  override suspend operator fun invoke(prefs: MutablePreferences) {
    val bytes = clientHttpAuth
    // Zero or negative input saves 0, and 2 GiB saves 1 GiB.
    prefs[PreferenceKeys.imageCacheMaxBytes] =
        if (bytes > 0L) bytes.coerceIn(100L * 1024L * 1024L, 1024L * 1024L * 1024L) else 0L
  }
}

/*
 * Runs one startup job picked by kind against the application, wrapping each step so a failure is
 * swallowed and startup carries on.
 */
package com.dorvivik.app

import kotlinx.coroutines.CoroutineScope
import app.telemetry.Telemetry
import util.UrlParser

class StartupTask(
    private val kind: Int,
    private val application: DorviVikApp,
) {
    suspend fun run(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                // Kind 0 purges legacy data before building the image cache, and the second try
                // still runs if the purge fails.
                try {
                    application.updateNotifier.purgeLegacyData()
                } catch (e: Throwable) {
                }

                try {
                    // Builds the cache on the IO dispatcher and publishes it as the shared instance.
                    application.imageCache.initImageCache()
                } catch (e: Throwable) {
                }
            }

            1 -> try {
                application.cacheWatcher.preload()
            } catch (e: Throwable) {
                Unit
            }

            else -> {
                // The stored panel URL reaches telemetry only when normalization returns a
                // non-null value.
                try {
                    val url = application.sharedSettings.getString("active_panel_url")
                    UrlParser.normalize(url)?.let(Telemetry::setActivePanel)
                } catch (e: Throwable) {
                }
            }
        }
    }
}

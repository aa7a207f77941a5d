package com.dorvivik.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.telemetry.Telemetry
import util.UrlParser

class StartupTask(
    private val kind: Int,
    private val application: DorviVikApp,
) {
    /**
     * Every branch swallows its own failures so startup carries on.
     */
    suspend fun run(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                try {
                    // The legacy purge runs before the image cache is built.
                    application.etvLegacyPurge.purgeLegacyData()
                } catch (e: Throwable) {
                }

                try {
                    val cacheManager = application.etvImageCache
                    // Builds the cache on the IO dispatcher.
                    val cache = withContext(Dispatchers.IO) { cacheManager.run(this) }
                    // Publishes the result as the shared instance.
                    synchronized(i5.a_2::class.java) {
                        i5.a_2.b = cache
                    }
                } catch (e: Throwable) {
                }
            }

            1 -> try {
                application.indiceDelCatalogo.preload()
            } catch (e: Throwable) {
                Unit
            }

            else -> {
                try {
                    val url = application.etvSecureStore.read("active_panel_url")
                    // A URL that does not normalize leaves the active panel unset.
                    UrlParser.normalize(url)?.let(Telemetry::setActivePanel)
                } catch (e: Throwable) {
                }
            }
        }
    }
}

package com.dorvivik.app

import android.content.Context
import android.util.Log
import app.dranebex.ImageCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.settings2.UserSettings
import java.io.File

class ImageCacheManager(
    private val appContext: Context,
    private val settings: UserSettings
) : ImageCache {

    @Volatile
    private var cached: i5.k_2? = null

    suspend fun initImageCache() {
        val loader = withContext(Dispatchers.IO) {
            // Stored in cached before registration, so trimMemoryCache can reach the loader as
            // soon as it is built.
            buildImageLoader(appContext, settings).also { cached = it }
        }
        // Registers the loader as the process-wide default
        synchronized(i5.a_2::class.java) {
            i5.a_2.b = loader
        }
    }

    fun purgeLegacyImageCache() {
        val legacy = File(appContext.filesDir, "tmdb_images")
        if (!legacy.exists()) return
        // Measured before deletion. Any failure reports 0. Integer division floors, e.g. 5,767,168
        // bytes gives 5 MB.
        val sizeMB = runCatching { legacy.walkBottomUp().filter { it.isFile }.sumOf { it.length() } / 1024 / 1024 }.getOrDefault(0L)
        val removed = runCatching { legacy.deleteRecursively() }.getOrDefault(false)
        Log.i("ETV_IMG_CACHE", "Caché legacy tmdb_images borrada=$removed, liberados ${sizeMB}MB")
    }

    fun trimMemoryCache() {
        // Returns without logging until initImageCache has stored a loader.
        val memory = cached?.c?.value ?: return
        // Read before the calls below, so the log shows the figure from before trimming.
        val before = memory.a.l()
        cached?.c?.value?.let {
            it.a.c()
            it.b.c()
        }
        Log.i("ETV_IMG_CACHE", "Imágenes en memoria soltadas: ${before / 1024} KB")
    }
}

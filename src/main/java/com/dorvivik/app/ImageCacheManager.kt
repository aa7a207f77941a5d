/*
 * Builds a Coil image loader whose disk and memory caches are sized from settings, free storage
 * and device memory, stores it in cached and installs it as Coil's default. Until initImageCache
 * runs, cached is null and liberar, trimMemoryCache and clear do nothing. liberar drops only
 * in-memory images, while clear empties both caches.
 */
package com.dorvivik.app

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import app.dranebex.ImageCache
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.dorvivik.app.FilterDefinition as ImageInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import app.settings2.UserSettings
import java.io.File

class ImageCacheManager(
    val appContext: Context,
    private val settings: UserSettings
) : ImageCache {

    /**
     * Volatile so that the loader stored from the IO thread is visible to other threads.
     */
    @Volatile
    var cached: ImageLoader? = null
        private set

    suspend fun initImageCache() {
        // Runs on IO because building waits for a settings value and walks the cache directory.
        val loader = withContext(Dispatchers.IO) {
            buildImageLoader(appContext, settings).also { cached = it }
        }
        // Registers the loader as the process-wide default
        synchronized(Coil::class.java) {
            Coil.setImageLoader(loader)
        }
    }

    fun purgeLegacyImageCache() {
        val legacy = File(appContext.filesDir, "tmdb_images")
        if (!legacy.exists()) return
        // The size is measured before deletion, because nothing is left to measure afterwards.
        // Failures give 0 MB or false rather than throwing.
        val sizeMB = runCatching { legacy.walkBottomUp().filter { it.isFile }.sumOf { it.length() } / 1024 / 1024 }.getOrDefault(0L)
        val removed = runCatching { legacy.deleteRecursively() }.getOrDefault(false)
        Log.i("ETV_IMG_CACHE", "Caché legacy tmdb_images borrada=$removed, liberados ${sizeMB}MB")
    }

    fun trimMemoryCache() {
        val memory = cached?.memoryCache ?: return
        // The size is read before clearing so that the log shows how much was released.
        val before = memory.size
        cached?.memoryCache?.clear()
        Log.i("ETV_IMG_CACHE", "Imágenes en memoria soltadas: ${before / 1024} KB")
    }

    override fun liberar() = trimMemoryCache()

    override fun clear() {
        cached?.memoryCache?.clear()
        cached?.diskCache?.clear()
    }

    /**
     * The app's image loader: a disk cache in cacheDir/image_cache sized from the setting and the
     * free space, a memory cache sized from the app's memory class, and the two interceptors.
     */
    private suspend fun buildImageLoader(context: Context, settings: UserSettings): ImageLoader {
        var requestedBytes = settings.imageCacheMaxBytes.first()
        val cacheDir = File(context.cacheDir, "image_cache")
        // Zero or negative means unset, so the request becomes 8192 MB.
        if (requestedBytes <= 0L) {
            requestedBytes = 8589934592L
        }
        val usedBytes = runCatching {
            cacheDir.walk().filter { it.isFile }.sumOf { it.length() }
        }.getOrDefault(0L)
        val freeBytes = runCatching { context.cacheDir.usableSpace }.getOrDefault(0L)
        // The cap is the smaller of the request and half of free plus used space, and never below
        // 100 MB. For example, a request of 8192 MB with 3000 MB free and 1000 MB used gives 2000
        // MB.
        val diskBytes = minOf(
            requestedBytes,
            maxOf(104857600L, (freeBytes.coerceAtLeast(0L) + usedBytes.coerceAtLeast(0L)) / 2),
        )
        Log.w(
            "ETV_IMG_CACHE",
            "Caché de imágenes: pedido ${requestedBytes / 1024 / 1024} MB · libre ${freeBytes / 1024 / 1024}" +
                " MB · ocupa ${usedBytes / 1024 / 1024} MB → tope ${diskBytes / 1024 / 1024} MB",
        )
        val diskCache = DiskCache.Builder()
            .directory(cacheDir.toOkioPath())
            .fileSystem(FileSystem.SYSTEM)
            .maxSizeBytes(diskBytes)
            .cleanupDispatcher(Dispatchers.IO)
            .build()
        val activityManager = context.getSystemService("activity") as ActivityManager
        val totalRam = runCatching {
            val info = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(info)
            info.totalMem
        }.getOrDefault(0L)
        // Takes 20% of the app's memory class, capped at 32 MB. A class of 256 MB gives 51 MB,
        // which is cut to 32 MB, and a class of 96 MB gives 19 MB.
        var memoryBytes = minOf(33554432L, (activityManager.memoryClass * 1048576L * 0.2).toLong())
        // Devices with at most 1536 MB of RAM get at most 16 MB. A failed lookup leaves totalRam
        // at 0, which skips this cap.
        if (totalRam in 1L..1610612736L) {
            memoryBytes = minOf(16777216L, memoryBytes)
        }
        Log.w(
            "ETV_IMG_CACHE",
            "Imágenes en memoria: tope ${memoryBytes / 1024 / 1024} MB (RAM ${totalRam / 1024 / 1024}" +
                " MB, app ${activityManager.memoryClass} MB)",
        )
        return ImageLoader.Builder(context)
            .memoryCache { MemoryCache.Builder(context).maxSizeBytes(memoryBytes.toInt()).build() }
            .diskCache { diskCache }
            .components {
                add(ImageInterceptor(0))
                add(ImageInterceptor(1))
            }
            .build()

    }
}

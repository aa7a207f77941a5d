/*
 * Builds the memory cache and bitmap pool for images. build creates the pool first and passes it
 * to whichever cache it picks, so the cache and the returned snapshot share one pool. The cache
 * size is a fraction of the app's memory class, or maxSize when the fraction is not positive.
 */
package image.cache

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import bitmappool.RealBitmapPool
import emptycache.EmptyMemoryCache
import emptypool.EmptyBitmapPool
import sizedcache.SizedMemoryCache

class MemoryCacheFactory(
    val context: Context,
) {
    val useMemoryCache = true

    var maxSize = 0

    /**
     * Starts at 0.2 and drops to 0.15 on low-RAM devices; if the lookup throws, 0.2 is kept.
     */
    var memoryCacheFraction: Double = run {
        var fraction = 0.2
        try {
            val manager = context.getSystemService(ActivityManager::class.java)!!
            if (manager.isLowRamDevice) {
                fraction = 0.15
            }
        } catch (e: Exception) {
            // keep the default fraction
        }
        fraction
    }

    val useBitmapPool = true

    fun build(): ImageCacheSnapshot {
        val bitmapPool: BitmapPool = when {
            useBitmapPool -> RealBitmapPool(5, 0)
            else -> EmptyBitmapPool()
        }
        val memoryCache: MemoryCache = if (useMemoryCache) {
            val fraction = memoryCacheFraction
            val size = if (fraction > 0.0) {
                var memoryClass = 256
                try {
                    val manager = context.getSystemService(ActivityManager::class.java)!!
                    // Large-heap apps use largeMemoryClass. For example, a fraction of 0.2 with a
                    // class of 256 MB gives 0.2 × 256 × 1024 × 1024 = 53,687,091 bytes.
                    memoryClass = if (context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP != 0) {
                        manager.largeMemoryClass
                    } else {
                        manager.memoryClass
                    }
                } catch (e: Exception) {
                    // keep the default memory class
                }
                val kilobyte = 1024.0
                (fraction * memoryClass * kilobyte * kilobyte).toInt()
            } else {
                maxSize
            }
            // A size of zero or less, such as the default maxSize of 0, selects EmptyMemoryCache.
            if (size > 0) SizedMemoryCache(size, bitmapPool) else EmptyMemoryCache(bitmapPool, 3)
        } else {
            EmptyMemoryCache(bitmapPool, 3)
        }
        return ImageCacheSnapshot(memoryCache, bitmapPool)
    }
}

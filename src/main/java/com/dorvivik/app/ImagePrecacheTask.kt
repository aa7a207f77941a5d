/*
 * Loads a list of images into the image cache with bounded concurrency, then logs and returns how
 * many are on disk.
 */
package com.dorvivik.app

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

class ImagePrecacheTask(
    private val images: List<*>,
    private val store: CacheProvider,
) {
    suspend fun run(): Int {
        val images = images
        // An empty list returns 0 without building a loader or logging.
        if (images.isEmpty()) return 0

        // Falls back to Coil's default loader for this context when the manager holds no cached
        // instance.
        val cache = store.cache.cached ?: coil.Coil.imageLoader(store.context)
        // At most four images are fetched at the same time.
        val semaphore = Semaphore(4)
        val started = System.currentTimeMillis()
        // The block's result is cast to Number, so it must produce the count that becomes the
        // return value.
        val ready = (coroutineScope(
            ImagePrecacheBlock(images, semaphore, store, cache, null, 0)
                as suspend CoroutineScope.() -> Any?,
        ) as Number).toInt()
        val total = images.size
        val elapsed = System.currentTimeMillis() - started
        Log.w("ETV_PRECARGA", "Recientes: $ready de $total imágenes en disco en $elapsed ms")
        return ready
    }
}

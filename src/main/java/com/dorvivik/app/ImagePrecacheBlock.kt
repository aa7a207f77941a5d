package com.dorvivik.app

import app.dranebex.DraneBexRequest
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlin.coroutines.Continuation

/**
 * The body of [ImagePrecacheTask]: fetches each image at its size into the loader's disk cache, as
 * many at once as the semaphore lets, and returns how many are there afterwards.
 */
class ImagePrecacheBlock(
    private val images: List<*>,
    private val semaphore: Semaphore,
    private val store: CacheProvider,
    private val cache: ImageLoader,
    completion: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        images.map { image ->
            scope.async { semaphore.withPermit { if (enDisco(image as DraneBexRequest)) 1 else 0 } }
        }.awaitAll().sum()

    private suspend fun enDisco(image: DraneBexRequest): Boolean {
        val request = ImageRequest.Builder(store.context)
            .data(image.url)
            .size(image.widthPx, image.heightPx)
            .memoryCachePolicy(CachePolicy.DISABLED)
            .build()
        return cache.execute(request) is SuccessResult
    }
}

/*
 * Serves the store's precache call by running an image precache task over the given requests.
 */
package com.dorvivik.app

import android.content.Context
import app.dranebex.DraneBexRequest
import app.dranebex.EpgGuideStore

class CacheProvider(
    val context: Context,
    val cache: ImageCacheManager,
) : EpgGuideStore {
    override suspend fun precargar(sitios: List<DraneBexRequest>): Int = ImagePrecacheTask(sitios, this).run()
}

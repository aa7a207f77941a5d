package com.dorvivik.core.network

import android.util.Log
import com.dorvivik.core.network.cache.CambiosDelDirecto
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.LiveStreamEntity
import javax.inject.Inject
import javax.inject.Singleton
import app.telemetry.Telemetry

@Singleton
class BackgroundSyncManager @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val dao:                CatalogCacheDao,
) {

    private suspend fun syncLiveStreams(): Int {
        return try {
            val serverStreams = conSesion("canales") { upstreamRepository.getLiveStreams(null) }
            // Entries without a streamId are dropped. A missing name or category becomes "".
            val nuevas        = serverStreams.map { r ->
                LiveStreamEntity(r.streamId ?: return@map null, r.name ?: "", r.streamIcon,
                    r.categoryId ?: "", r.epgChannelId, r.num)
            }.filterNotNull()

            val deseadas = nuevas.map { it.streamId }.toSet()

            // Poda los canales borrados en el servidor antes de añadir los nuevos.
            val existentes = dao.todosLosCanales()
            // Taken before pruning, so podar receives the pre-delete channel count.
            val existentesIds = existentes.map { it.streamId }.toHashSet()
            val (entran, salen) = CambiosDelDirecto.canales(existentes, nuevas)
            if (salen.isNotEmpty()) {
                podar("canales", existentesIds.size, salen) { dao.deleteLiveStreamsByIds(it) }
            }

            // Inserta en lotes de 500; la escritura solo se mide si hay filas que escribir.
            val porEscribir = entran.size
            if (porEscribir <= 0) {
                for (lote in entran.chunked(500)) {
                    dao.insertLiveStreams(lote)
                    throttle()
                }
            } else {
                Telemetry.startSpan("bd_escritura")
                val inicio = System.currentTimeMillis()
                var ok = false
                try {
                    // 1200 rows go in as 500, 500 and 200, with a throttle after each batch.
                    for (lote in entran.chunked(500)) {
                        dao.insertLiveStreams(lote)
                        throttle()
                    }
                    ok = true
                } finally {
                    Telemetry.endSpan(System.currentTimeMillis() - inicio, porEscribir, "bd_escritura",
                        if (ok) "ok" else "fallo")
                }
            }

            if (entran.isNotEmpty() || salen.isNotEmpty()) {
                Log.w("BackgroundSync", "Canales: entran o cambian ${entran.size}, salen ${salen.size}")
            }

            val categoriasConocidas = dao.getAllLiveCategories().map { it.categoryId }.toSet()
            reportarRecuento(
                "canales",
                serverStreams.size,
                deseadas.size,
                dao.getLiveStreamCount().toInt(),
                // Canales cuya categoría no está guardada.
                nuevas.count { it.categoryId !in categoriasConocidas },
            )
            val total = dao.getLiveStreamCount().toInt()
            // The sync time is recorded only when the stored count equals the distinct server IDs.
            // Otherwise 0L is stored, e.g. 1195 distinct IDs against 1190 rows.
            apuntarCanales(if (total == deseadas.size) System.currentTimeMillis() else 0L)
            total
        } catch (e: Exception) {
            // Any failure returns -1, which a caller can tell apart from an empty catalogue (0).
            Log.e("BackgroundSync", "Live sync failed: ${e.message}")
            Telemetry.logError("sync.canales", e.message)
            -1
        }
    }
}

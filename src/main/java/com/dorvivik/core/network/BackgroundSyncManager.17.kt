package com.dorvivik.core.network

import android.util.Log
import app.classification.Copy
import app.classification.Gate
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.CatalogSyncPolicy
import com.dorvivik.core.network.cache.VodListado
import javax.inject.Inject
import javax.inject.Singleton
import app.layout.StartupStep
import app.layout.StartupTracker
import app.telemetry.Telemetry

@Singleton
class BackgroundSyncManager @Inject constructor(
    private val dao                 : CatalogCacheDao
) {
    @Volatile private var cambioQueClasifica = false
    private var fichasRefrescadas = 0
    private var fichasMiradas = 0
    private var pasadaPel: Pair<Int, Int>? = null

    /**
     * Sincroniza la lista de películas con la caché: lee la lista, pide el veredicto de la política
     * (descartar, confirmar con una segunda lectura o aplicar) y escribe altas, cambios y bajas.
     * Devuelve el recuento de películas en la base, o -1 si la lista se descarta o la pasada falla.
     */
    private suspend fun syncVodStreams(): Int {
        try {
            // A hash set is used because membership is checked once per listed and stored id.
            val guardados = dao.getAllVodIds().toHashSet()
            val vodCatIds = dao.getAllVodCategories().map { it.categoryId }.toSet()
            StartupTracker.begin(StartupStep.PELICULAS_LISTA)
            var lectura = leerPeliculas(guardados, vodCatIds)
            // The verdict uses the first read. It counts stored ids missing from the list (would
            // be removed) and listed ids not yet stored (would be added).
            val veredicto = CatalogSyncPolicy.veredicto(
                guardados.size,
                lectura.d.servidas,
                lectura.d.sinId,
                guardados.count { it !in lectura.d.ids },
                lectura.d.ids.count { it !in guardados }
            )
            if (veredicto == CatalogSyncPolicy.Veredicto.DESCARTAR) {
                Log.e(
                    "BackgroundSync",
                    "⚠️ Lista de películas DESCARTADA (servidas=" + lectura.d.servidas +
                        ", guardadas=" + guardados.size + "): no se toca nada"
                )
                Telemetry.event("sync.lista_descartada", "peliculas:" + lectura.d.servidas + "/" + guardados.size)
                return -1
            }
            if (veredicto == CatalogSyncPolicy.Veredicto.CONFIRMAR) {
                // Un cambio grande se vuelve a leer antes de aplicarlo.
                val primeras = lectura.d.ids
                val confirmacion = leerPeliculas(guardados, vodCatIds, true)
                if (!CatalogSyncPolicy.confirma(primeras, confirmacion.d.ids)) {
                    Log.e(
                        "BackgroundSync",
                        "⚠️ Cambio grande en películas SIN CONFIRMAR: se reintenta en el próximo arranque"
                    )
                    Telemetry.event(
                        "sync.cambio_sin_confirmar",
                        "peliculas:" + primeras.size + "/" + confirmacion.d.ids.size + "/" + guardados.size
                    )
                    pedirComparacion("sin_confirmar")
                    return -1
                }
                Log.w(
                    "BackgroundSync",
                    "Cambio grande en películas CONFIRMADO: tenía " + guardados.size +
                        ", sirve " + confirmacion.d.ids.size
                )
                // From here on the second read drives the writes, not the first.
                lectura = confirmacion
            }

            StartupTracker.begin(StartupStep.PELICULAS_APLICAR)
            anotarGeneroDeLaLista("películas", lectura.genero)
            val ids = lectura.d.ids
            val bajas = guardados.filter { it !in ids }
            val cambiadas = lectura.d.cambiadas
            val nuevas = lectura.d.nuevas

            // Listados previos de las bajas, consultados en bloques de 900 ids.
            val previas: Map<Int, VodListado> = if (bajas.isEmpty()) {
                emptyMap()
            } else {
                // Ids are queried at most 900 at a time. For example, 2,000 removals make three
                // queries of 900, 900 and 200.
                bajas.chunked(900).flatMap { dao.getVodListadoDe(it) }.associateBy { it.vodId }
            }
            val copias = nuevas.map { Copy(it.vodId, 4, it.added ?: 0L, it.name) }
            // The removed ids' stored listings are looked up before sustituirVod receives the
            // removals, so they are still available to this call.
            recolocarLoDelCliente("vod", bajas, copias) { id -> previas[id] }

            val renombradas = lectura.renombradas + nuevas.map { Copy(it.vodId, 12, 0L, it.name) }
            pasadaPel = guardados.size to titulosNuevos(renombradas, guardados, false)

            if (!(bajas.isEmpty() && cambiadas.isEmpty() && nuevas.isEmpty())) {
                cederACine()
                val filas = bajas.size + cambiadas.size + nuevas.size
                if (filas <= 0) {
                    dao.sustituirVod(bajas, cambiadas, nuevas)
                } else {
                    Telemetry.start("bd_escritura")
                    val inicio = System.currentTimeMillis()
                    var ok = false
                    // Timing is recorded as ok or fallo even when the write throws. The exception
                    // then reaches the outer catch and the call returns -1.
                    try {
                        dao.sustituirVod(bajas, cambiadas, nuevas)
                        ok = true
                    } finally {
                        Telemetry.timing(
                            System.currentTimeMillis() - inicio,
                            filas,
                            "bd_escritura",
                            if (ok) "ok" else "fallo"
                        )
                    }
                }
                Gate.markChanged("peliculas")
                // This is set only when rows were actually written. Passes with no changes leave
                // it as it was.
                cambioQueClasifica = true
            }

            // The counters keep the previous pass's values when nothing changed.
            if (cambiadas.isNotEmpty()) {
                fichasRefrescadas = cambiadas.size
                fichasMiradas = guardados.size
            }
            anotarPasada("pel", guardados.size, ids.size, nuevas.size, bajas.size)
            reportarRecuento("peliculas", lectura.d.servidas, ids.size, dao.getVodCount(), lectura.invisibles)
            // The count is read after the write, so it reflects this pass.
            return dao.getVodCount()
        } catch (e: Exception) {
            Log.e("BackgroundSync", "VOD sync failed: " + e.message)
            Telemetry.event("sync.peliculas", e.message)
            return -1
        } finally {
            // Both steps are ended on every exit, including the discard, unconfirmed and exception
            // paths, where the apply step never began.
            StartupTracker.end(StartupStep.PELICULAS_APLICAR)
            StartupTracker.end(StartupStep.PELICULAS_LISTA)
        }
    }
}

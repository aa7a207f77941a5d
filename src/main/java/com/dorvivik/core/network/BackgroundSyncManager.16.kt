package com.dorvivik.core.network

import android.util.Log
import app.classification.Copy
import app.classification.Gate
import com.dorvivik.core.network.cache.CambioDeSerie
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.CatalogSyncPolicy
import com.dorvivik.core.network.cache.ComparacionEnContinuo
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.SeriesCacheEntity
import javax.inject.Inject
import javax.inject.Singleton
import app.layout.StartupStep
import app.layout.StartupTracker
import app.telemetry.Telemetry

@Singleton
class BackgroundSyncManager @Inject constructor(
    private val dao: CatalogCacheDao
) {
    @Volatile
    private var cambioQueClasifica = false
    private var pasadaSer: Pair<Int, Int>? = null
    private var seriesRecategorizadas = 0

    class LecturaDeSeries(
        val d: ComparacionEnContinuo.Diferencias<CambioDeSerie, SeriesCacheEntity>,
        val genero: GeneroDeLaLista,
        val invisibles: Int
    )

    /**
     * Returns the series count in the cache after the pass, or -1 when the list is discarded, left
     * unconfirmed, or any step throws. The verdict-driven -1 returns happen before anything is
     * written.
     */
    private suspend fun syncSeries(): Int {
        return try {
            // Snapshot of cached ids taken before any read. Removals and the new-title comparison
            // are both measured against it. A HashSet keeps the per-id membership checks cheap.
            val guardados = dao.getAllSeriesIds().toHashSet()
            val serCatIds = dao.getAllSeriesCategories().map { it.categoryId }.toSet()
            StartupTracker.setStep(StartupStep.SERIES_LISTA)
            var lectura = leerSeries(guardados, serCatIds)
            val servidos = guardados.size

            val servidas = lectura.d.servidas
            val invisiblesI = lectura.d.sinId

            // Counts cached ids missing from the served list and served ids not yet cached. Both
            // feed the policy verdict.
            val guardadosNoServidos = guardados.count { it !in lectura.d.ids }
            val nuevasFuera = lectura.d.ids.count { it !in guardados }
            when (CatalogSyncPolicy.veredicto(
                servidos,
                servidas,
                invisiblesI,
                guardadosNoServidos,
                nuevasFuera
            )) {
                CatalogSyncPolicy.Veredicto.DESCARTAR -> {
                    Log.e("BackgroundSync", "⚠️ Lista de series DESCARTADA (servidas=${lectura.d.servidas}, guardadas=${guardados.size}): no se toca nada")
                    Telemetry.logError("sync.lista_descartada", "series:${lectura.d.servidas}/${guardados.size}")
                    return -1
                }
                CatalogSyncPolicy.Veredicto.CONFIRMAR -> {
                    // Una segunda lectura: sólo si coincide con la primera se da
                    // el cambio por bueno.
                    val esta = lectura.d.ids
                    // The second read replaces the first only when CatalogSyncPolicy.confirma
                    // accepts both id sets. Otherwise a comparison is requested and the pass
                    // returns -1 without writing.
                    val otra = leerSeries(guardados, serCatIds, true)
                    if (!CatalogSyncPolicy.confirma(esta, otra.d.ids)) {
                        Log.e("BackgroundSync", "⚠️ Cambio grande en series SIN CONFIRMAR: se reintenta en el próximo arranque")
                        Telemetry.logError("sync.cambio_sin_confirmar", "series:${esta.size}/${otra.d.ids.size}/${guardados.size}")
                        pedirComparacion("sin_confirmar")
                        return -1
                    }
                    Log.w("BackgroundSync", "Cambio grande en series CONFIRMADO: tenía $servidos, sirve ${otra.d.ids.size}")
                    // Se queda la segunda lectura entera, con su género.
                    lectura = otra
                }
                else -> Unit
            }
            StartupTracker.setStep(StartupStep.SERIES_APLICAR)
            anotarGeneroDeLaLista("series", lectura.genero)
            val guardadosIds = guardados

            val idsServidos = lectura.d.ids
            val removed = guardadosIds.filter { it !in idsServidos }
            val changed = lectura.d.cambiadas
            // Stored only when positive, so a pass with no recategorized series leaves the earlier
            // count in place.
            if (changed.count { it.cambiaCategoria } > 0) {
                seriesRecategorizadas = changed.count { it.cambiaCategoria }
            }
            val serie = lectura.d.nuevas

            // Must run before sustituirSeries, since the lookup reads names and covers of removed
            // series that the write deletes.
            recolocarLoDelCliente(
                "series",
                removed,
                serie.map { Copy(it.seriesId, 4, it.added ?: 0L, it.name) },
                // Nombre y portada de una serie retirada, leídos de la caché antes de borrarla.
                { id: Int ->
                    dao.getSeries(id)?.let { entity ->
                        MemoriaDeCopias.Retirado("series", id, entity.name, entity.cover)
                    }
                }
            )

            // Los títulos nuevos se comparan con el catálogo de antes de la pasada.
            val noVistos = serie.map { Copy(it.seriesId, 12, 0L, it.name) }
            pasadaSer = guardadosIds.size to titulosNuevos(noVistos, guardadosIds, true)

            // Sólo se escribe si algo cambió.
            if (removed.isNotEmpty() || changed.isNotEmpty() || serie.isNotEmpty()) {
                cederACine()
                val cambios = removed.size + changed.size + serie.size
                if (cambios <= 0) {
                    dao.sustituirSeries(removed, changed, serie)
                } else {
                    Telemetry.beginTiming("bd_escritura")
                    val inicio = System.currentTimeMillis()
                    var completado = false
                    // endTiming sits in finally so a failed write is still timed and tagged
                    // "fallo" before the exception reaches the outer catch.
                    try {
                        dao.sustituirSeries(removed, changed, serie)
                        completado = true
                    } finally {
                        Telemetry.endTiming(
                            System.currentTimeMillis() - inicio,
                            cambios,
                            "bd_escritura",
                            if (completado) "ok" else "fallo"
                        )
                    }
                }
                // Published and flagged only after the write finishes. A throwing write skips
                // both.
                Gate.publish("series")
                cambioQueClasifica = true
            }
            anotarPasada("ser", guardadosIds.size, idsServidos.size, serie.size, removed.size)

            reportarRecuento("series", lectura.d.servidas, idsServidos.size, dao.getSeriesCount(), lectura.invisibles)

            dao.getSeriesCount()
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Series sync failed: ${e.message}")
            Telemetry.logError("sync.series", e.message)
            -1
        } finally {
            // Resets whichever step is still current, whether the pass succeeds, returns early or
            // throws.
            StartupTracker.resetIfCurrent(StartupStep.SERIES_APLICAR)
            StartupTracker.resetIfCurrent(StartupStep.SERIES_LISTA)
        }
    }
}

package com.dorvivik.core.network

import android.util.Log
import com.dorvivik.core.network.cache.CatalogSyncPolicy
import com.dorvivik.core.network.cache.RecientesDelCatalogo
import com.dorvivik.core.network.cache.SeriesConNovedades
import app.dranebex.EpgGuideStore
import app.dranebex.DraneBexRequest
import javax.inject.Inject
import javax.inject.Singleton
import app.telemetry.Telemetry

@Singleton
class BackgroundSyncManager @Inject constructor(
    private val recientes: RecientesDelCatalogo,
    private val precarga: EpgGuideStore,
    private val novedades: SeriesConNovedades,
) {

    // Fichas refrescadas con éxito y series recategorizadas en esta sync (para Telemetry)
    private var fichasRefrescadas = 0
    private var seriesRecategorizadas = 0

    private var fichasMiradas = 0
    @Volatile
    private var cambioQueClasifica = false

    // «Lo de después» quedó por hacer tras la comparación del inicio.
    @Volatile
    private var despuesPendiente = false

    // Novedades, totales, guía, censos y precarga: lo que va tras guardar el catálogo.
    private suspend fun loDeDespues(startTime: Long, fallos: Int, trasElInicio: Boolean = false) {
        // A failure here is only logged, so the rest of the steps still run.
        runCatching { novedades.comprobar() }
            .onFailure { Log.w("BackgroundSync", "novedades: ${it.message}") }
        throttle()
        if (!trasElInicio) {
            updateCatalogTotals()
        }
        throttle()

        Telemetry.empezarEtapa("sync_epg")
        val inicioEpg = System.currentTimeMillis()
        // Starts at -1 so that if syncEpg throws, the finally block records "fallo" with no count,
        // and the exception still propagates.
        var eventos = -1
        try {
            eventos = syncEpg()
        } finally {
            // Se anota también si la guía falla: entonces cuenta como «fallo».
            val resultado = when {
                eventos < 0 -> "fallo"
                eventos == 0 -> "vacio"
                else -> "ok"
            }
            Telemetry.terminarEtapa(
                System.currentTimeMillis() - inicioEpg,
                eventos.takeIf { it >= 0 },
                "sync_epg",
                resultado,
            )
        }

        if (!trasElInicio) {
            Telemetry.registrarDuracion("sync_completa", System.currentTimeMillis() - startTime)
        }
        if (fichasRefrescadas > 0 || seriesRecategorizadas > 0) {
            Telemetry.anotar("refresco:peliculas=$fichasRefrescadas/$fichasMiradas,series=$seriesRecategorizadas")
        }
        if (!trasElInicio) {
            censarCatalogo(fallos > 0)
        }
        censarClasificacionUnaVez()
        anunciarNovedades()
        precargarRecientes()
    }

    // Devuelve si hubo un cambio que afecta a la clasificación; false si no quedaba nada pendiente.
    private suspend fun loDeDespuesSiFalta(): Boolean {
        if (!despuesPendiente) return false
        // Cleared before the run, so a repeated call returns false instead of redoing the work.
        despuesPendiente = false
        Log.w("BackgroundSync", "Tras la comparación del inicio: lo de después (NUEVOS, la guía, la precarga)")
        // After the startup comparison, the flag skips the totals, the full-sync duration and the
        // catalogue census. The start time and zero failures only fill the parameters.
        loDeDespues(System.currentTimeMillis(), 0, trasElInicio = true)
        return cambioQueClasifica
    }

    // Borra por tandas de 500, salvo que la política vea la poda desproporcionada.
    private suspend fun podar(
        que: String,
        guardadas: Int,
        aBorrar: List<Int>,
        borrar: suspend (List<Int>) -> Unit,
    ) {
        // When the policy rejects the prune, nothing is deleted and the cached rows are kept.
        if (!CatalogSyncPolicy.puedePodar(guardadas, aBorrar.size)) {
            Log.e(
                "BackgroundSync",
                "⚠️ PODA RECHAZADA en $que: el proveedor sirve tan poco que se borrarían ${aBorrar.size} de $guardadas. Se conserva la caché.",
            )
            Telemetry.registrarEvento("sync.poda_rechazada", "$que:${aBorrar.size}/$guardadas")
            return
        }
        // Batches of 500: 1,203 ids become three calls of 500, 500 and 203.
        for (tanda in aBorrar.chunked(500)) {
            borrar(tanda)
        }
    }

    // Precarga las carátulas, logos y fondos de películas y series recientes.
    private suspend fun precargarRecientes() {
        // Any exception while collecting or preloading is logged and not rethrown.
        try {
            val sitios = ArrayList<DraneBexRequest>()
            for (pelicula in recientes.peliculas()) {
                // Falls back to streamIcon when movieImage is null.
                precargarRecientesCaratula(sitios, pelicula.movieImage ?: pelicula.streamIcon)
                precargarRecientesLogo(sitios, pelicula.tmdbLogoUrl)
                precargarRecientesFondo(sitios, pelicula.backdropUrl)
            }
            for (serie in recientes.series()) {
                precargarRecientesCaratula(sitios, serie.cover)
                precargarRecientesLogo(sitios, serie.tmdbLogoUrl)
                precargarRecientesFondo(sitios, serie.backdropUrl)
            }
            precarga.precargar(sitios)
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Precarga de recientes failed: ${e.message}")
        }
    }

}

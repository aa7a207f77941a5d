package com.dorvivik.core.network

import android.content.Context
import android.util.Log
import com.dorvivik.core.network.cache.CatalogCacheDao
import javax.inject.Singleton
import app.telemetry.Telemetry

@Singleton
class BackgroundSyncManager(
    private val dao: CatalogCacheDao,
    private val context: Context
) {

    private var listaPeliculasConGenero: Pair<Int, Int>? = null
    private var listaSeriesConGenero: Pair<Int, Int>? = null

    // One-time census of content classification and genres: reads the catalog counts,
    // builds summary strings, logs them and stores a flag so it runs only once.
    private suspend fun censarClasificacionUnaVez() {
        fun secciones(filas: List<Recuento>): String {
            if (filas.isEmpty()) return "sin contenido"
            // A blank section prints as "?", e.g. "|Acción: 12 |?: 3".
            return filas.joinToString(" ") { "|${it.seccion.ifBlank { "?" }}: ${it.total}" }
        }

        fun generos(generos: List<String>): String =
            if (generos.isEmpty()) "vacío" else generos.joinToString(", ")

        try {
            val prefs = context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE)
            // Renaming this key makes every install run the census once more.
            if (prefs.getBoolean("censo_clasificacion_v2", false)) return

            val vodTotal = dao.getVodCount()
            val seriesTotal = dao.getSeriesCount()
            // An empty catalog returns before the flag is set, so the census waits until content
            // is present.
            if (vodTotal == 0 && seriesTotal == 0) return

            // A null pair prints as "?"; otherwise it prints as "first/second", e.g. "40/55".
            val tlistaPeli = listaPeliculasConGenero?.let { "${it.first}/${it.second}" } ?: "?"
            val tlistaSeries = listaSeriesConGenero?.let { "${it.first}/${it.second}" } ?: "?"

            val vodSecc = dao.contarVodPorSeccion()
            val vodLinePeli = secciones(vodSecc) +
                ";conGenero=${dao.contarVodConGenero()}/$vodTotal" +
                ";lista=$tlistaPeli" +
                ";logo=${dao.contarVodConLogo()}" +
                ";fondo=${dao.contarVodConFondo()}" +
                ";caratulaNoTmdb=${dao.contarVodCaratulaFueraDeTmdb()}"

            val seriesSecc = dao.contarSeriesPorSeccion()
            val vodLineSeries = secciones(seriesSecc) +
                ";conGenero=${dao.contarSeriesConGenero()}/$seriesTotal" +
                ";lista=$tlistaSeries" +
                ";logo=${dao.contarSeriesConLogo()}" +
                ";fondo=${dao.contarSeriesConFondo()}" +
                ";caratulaNoTmdb=${dao.contarSeriesCaratulaFueraDeTmdb()}"

            val generosVod = generos(dao.getGenerosClasDeVod(listOf("__none__")))
            val generosSeries = generos(dao.getGenerosClasDeSeries(listOf("__none__")))

            Log.w("BackgroundSync", "Censo clasificación películas: $vodLinePeli")
            Log.w("BackgroundSync", "Censo clasificación series: $vodLineSeries")
            Log.w("BackgroundSync", "Géneros películas: $generosVod")
            Log.w("BackgroundSync", "Géneros series: $generosSeries")

            // Each telemetry entry is capped at 500 characters, so long section or genre lines
            // arrive cut short.
            Telemetry.logError("censo.clasif.peliculas", vodLinePeli.take(500))
            Telemetry.logError("censo.clasif.series", vodLineSeries.take(500))
            Telemetry.logError("censo.generos.peliculas", generosVod.take(500))
            Telemetry.logError("censo.generos.series", generosSeries.take(500))

            // The flag is written only after every count and log has gone through, so a failure
            // anywhere above leaves it unset and the census runs again next time.
            prefs.edit().putBoolean("censo_clasificacion_v2", true).apply()
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Censo de clasificación failed: ${e.message}")
        }
    }
}

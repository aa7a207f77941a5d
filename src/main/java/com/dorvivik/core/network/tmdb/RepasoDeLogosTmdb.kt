package com.dorvivik.core.network.tmdb

import android.content.Context
import android.util.Log
import com.dorvivik.core.network.cache.CatalogCacheDao
import dagger.hilt.android.qualifiers.ApplicationContext
import app.telemetry.Telemetry
import tunnel.TunnelMonitor
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Pasada única que revalida las asociaciones TMDB guardadas de las películas con título dudoso
 * contra la duración de TMDB, con el criterio de `aceptar()`; las que no pasan se retiran.
 */
@Singleton
class RepasoDeLogosTmdb @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dao: CatalogCacheDao,
    private val tmdb: TmdbService,
) {
    /** Repasa el catálogo una sola vez (marca de hecho en prefs). */
    suspend fun repasarUnaVez() {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Once the mark is stored this never runs again. A new `CLAVE` value would make every
        // install run the pass once more.
        if (prefs.getBoolean(CLAVE, false)) return
        if (!tmdb.hayTmdb()) return // sin fuente no hay nada que revisar: la marca espera al día que la haya
        var dudosas = 0
        var retiradas = 0
        dao.vodConLogo().forEach { fila ->
            // Solo se repasan los títulos dudosos.
            if (!EmparejamientoTmdb.esTituloDudoso(fila.name)) return@forEach
            // The tunnel is checked before each doubtful row. An early return leaves no mark, so
            // the next call starts from the beginning, while removals already done stay done.
            if (!TunnelMonitor.checkTunnelNow()) return // túnel caído: sin marca, se retoma en la siguiente pasada
            dudosas++
            val durPanel = fila.durationSecs?.div(60)
            val durTmdb = if (EmparejamientoTmdb.hayQueComprobarDuracion(durPanel)) {
                // A blank id, a failed lookup or a missing runtime all leave `durTmdb` null for
                // `aceptar`.
                fila.tmdbId?.takeIf { it.isNotBlank() }
                    ?.let { runCatching { tmdb.getMovieDetails(it)?.runtime }.getOrNull() }
            } else null
            if (!EmparejamientoTmdb.aceptar(fila.name, durPanel, durTmdb)) {
                dao.retirarTmdbDeVod(fila.id)
                retiradas++
                Log.w(TAG, "Logo retirado (película): '${fila.name}' ($durPanel min) · tmdb ${fila.tmdbId} ($durTmdb min)")
            }
        }
        Log.w(TAG, "Repaso de logos: películas $retiradas de $dudosas dudosas · series 0 de 0")
        // A telemetry failure must not keep the mark from being written.
        runCatching { Telemetry.logAction("tmdb:repaso:vod=$retiradas/$dudosas,series=0/0") }
        // The mark is written only after the whole list has been walked.
        prefs.edit().putBoolean(CLAVE, true).apply()
    }

    private companion object {
        const val PREFS = "repaso_logos_tmdb"
        const val CLAVE = "hecho_2026_09_26"
        const val TAG = "ETV_TMDB"
    }
}

/*
 * Finds a TMDB movie id for a title by first stripping a trailing year in parentheses, so "Heat
 * (1995)" is searched as "Heat", then querying /search/movie in Spanish. A found id is passed to
 * EmparejamientoTmdb.aceptar. The runtime comes from fetchDetail only when hayQueComprobarDuracion
 * says the duration needs checking, and a rejected match yields null.
 */
package com.dorvivik.core.network.tmdb

import android.util.Log
import java.net.URLEncoder

suspend fun TmdbService.searchMovie2(
    query: String,
    year: String?,
    duracionMin: Int? = null,
): Int? {
    // Limpiar título: quitar el año entre paréntesis al final
    var queryLimpio = query
        .replace(Regex("""\s*\(\d{4}\)\s*$"""), "")  // "(2024)" al final
        .trim()

    // Returns null both when nothing is found and when a match is rejected, so callers cannot tell
    // the two apart.
    suspend fun intento(qs: String): Int? {
        val encoded = URLEncoder.encode(qs, "UTF-8")
        val endpoint = "/search/movie?query=$encoded&language=es"
        // A blank year counts as absent, so a year of " " falls back to the search without a year.
        val endpointConAnyo = if (year != null && year.isNotBlank()) "$endpoint&year=$year" else null

        if (endpointConAnyo != null) {
            // With a year, a miss returns null at once, and no second search without the year is
            // tried.
            val res = fetchSearchId(endpointConAnyo, "searchMovie") ?: return null
            // Verificación:
            val runtime = if (EmparejamientoTmdb.hayQueComprobarDuracion(duracionMin)) {
                fetchDetail("/movie/$res", "verificar($res)")?.runtime
            } else {
                // Sin duración que comprobar: no se verifica.
                null
            }
            if (!EmparejamientoTmdb.aceptar(qs, duracionMin, runtime)) {
                Log.w("ETV_TMDB", "Emparejamiento dudoso descartado: '$qs' (${duracionMin} min) → $res (${runtime} min)")
                return null
            }
            return res
        }
        val res = fetchSearchId(endpoint, "searchMovie")
        if (res != null) {
            val runtime = if (EmparejamientoTmdb.hayQueComprobarDuracion(duracionMin)) {
                fetchDetail("/movie/$res", "verificar($res)")?.runtime
            } else {
                // Sin duración que comprobar: no se verifica.
                null
            }
            if (!EmparejamientoTmdb.aceptar(qs, duracionMin, runtime)) {
                Log.w("ETV_TMDB", "Emparejamiento dudoso descartado: '$qs' (${duracionMin} min) → $res (${runtime} min)")
                return null
            }
        }
        return res
    }

    return intento(queryLimpio)
}

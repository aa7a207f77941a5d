package com.dorvivik.core.network.tmdb

import android.util.Log
import java.net.URLEncoder

suspend fun TmdbService.searchTv2(
    query: String,
    year: String?,
): Int? {
    // Limpiar título: quitar el año entre paréntesis al final
    var queryLimpio = query
        .replace(Regex("""\s*\(\d{4}\)\s*$"""), "")  // "(2024)" al final
        .trim()

    suspend fun intento(qs: String): Int? {
        val encoded = URLEncoder.encode(qs, "UTF-8")
        val endpoint = "/search/tv?query=$encoded&language=es"
        // TV search filters by first_air_date_year, and a blank year counts as no year.
        val endpointConAnyo = if (year != null && year.isNotBlank()) "$endpoint&first_air_date_year=$year" else null

        // Only one request is made: the year-filtered one when a year exists, with no retry
        // without it.
        val res = fetchSearchId(endpointConAnyo ?: endpoint, "searchTv")
        // El emparejamiento de la serie solo se da por bueno si EmparejamientoTmdb lo acepta.
        if (res != null && EmparejamientoTmdb.decidir(qs, null, null, year != null && year.isNotBlank(), true)
            != EmparejamientoTmdb.Veredicto.ACEPTAR
        ) {
            Log.w("ETV_TMDB", "Emparejamiento dudoso descartado (serie): '$qs' → $res")
            return null
        }
        return res
    }

    return intento(queryLimpio)
}

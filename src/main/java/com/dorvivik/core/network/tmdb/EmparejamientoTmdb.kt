package com.dorvivik.core.network.tmdb

import kotlin.math.abs
import app.searchhistory.AdultContentFilter

/**
 * Decide si la ficha que TMDB ofreció es la que se pidió, contrastando la duración que ya
 * se tenía del proveedor.
 */
object EmparejamientoTmdb {

    enum class Veredicto {
        /** La duración cuadra, o el título no es dudoso y no hay nada con qué contrastar. */
        ACEPTAR,
        /** No se acepta la ficha; se vuelve a intentar más adelante. */
        REINTENTAR,
    }

    /** Tolerancia en minutos: [proveedor × esto], con su mínimo. */
    const val TOLERANCIA_RELATIVA = 0.12
    const val TOLERANCIA_MIN = 8

    /** Largo máximo de la clave de un título que se considera dudoso. */
    const val LARGO_DUDOSO = 3

    /**
     * Passes conAnio and esSerie as false, so a doubtful title without both durations always
     * returns false.
     */
    fun aceptar(titulo: String, proveedorMin: Int?, tmdbMin: Int?): Boolean =
        decidir(titulo, proveedorMin, tmdbMin, false, false) == Veredicto.ACEPTAR

    /** Dos duraciones cuadran si su diferencia no supera la tolerancia. */
    fun duracionesCuadran(proveedorMin: Int, tmdbMin: Int): Boolean {
        // For 100 min the tolerance is 12. For 50 min, 6 is raised to the minimum 8, so 58 matches
        // and 59 does not.
        val tolerancia = maxOf(TOLERANCIA_MIN.toDouble(), proveedorMin * TOLERANCIA_RELATIVA)
        return abs(proveedorMin - tmdbMin) <= tolerancia
    }

    /** Clave de emparejado: el título sin el año final, normalizado y solo con letras y dígitos. */
    fun clave(titulo: String): String {
        // Only a trailing four-digit year in parentheses is removed: "Title (2021)" becomes
        // "Title".
        val sinAnio = titulo.replace(Regex("""\s*\(\d{4}\)\s*$"""), "")
        return AdultContentFilter.normalizeText(sinAnio)
            .filter { it.isLetterOrDigit() }
    }

    /**
     * Doubtful means the key has three or fewer characters, including an empty key.
     */
    fun esTituloDudoso(titulo: String): Boolean =
        clave(titulo).length <= LARGO_DUDOSO

    fun decidir(
        titulo: String,
        proveedorMin: Int?,
        tmdbMin: Int?,
        conAnio: Boolean,
        esSerie: Boolean,
    ): Veredicto {
        // A null or non-positive duration counts as unknown.
        val proveedor = proveedorMin ?: 0
        val tmdb = tmdbMin ?: 0

        // Con las dos duraciones, decide la duración.
        if (proveedor > 0 && tmdb > 0) {
            return if (duracionesCuadran(proveedor, tmdb)) Veredicto.ACEPTAR else Veredicto.REINTENTAR
        }
        // Sin nada que contrastar, un título no dudoso se acepta.
        if (!esTituloDudoso(titulo)) return Veredicto.ACEPTAR
        // A doubtful title is still accepted when it is a series and the year is known.
        if (esSerie && conAnio) return Veredicto.ACEPTAR
        return Veredicto.REINTENTAR
    }

    fun hayQueComprobarDuracion(duracionProveedorMin: Int?): Boolean =
        (duracionProveedorMin ?: 0) > 0
}

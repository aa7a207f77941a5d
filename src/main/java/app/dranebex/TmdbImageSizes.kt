package app.dranebex

/**
 * Widths are ascending; parseWidth accepts any "wNNN", even one not listed here.
 */
object TmdbImageSizes {
    /** Anchos de imagen de TMDB, ordenados de menor a mayor. */
    val WIDTHS = listOf(92, 154, 185, 342, 500, 780)

    /** Extrae el número de una cadena con formato "wNNN". `null` para "original" o cualquier otro formato. */
    fun parseWidth(tamano: String): Int? {
        if (tamano == "original" || !tamano.startsWith("w")) return null
        // Digits stop at the first non-digit, so "w342x" gives 342 and a bare "w" gives null.
        return tamano.drop(1).takeWhile { it.isDigit() }.toIntOrNull()
    }

    /**
     * Sustituye el tamaño de la URL por [nuevo] únicamente si es menor al actual.
     * Devuelve la URL intacta si no hay sustitución ventajosa.
     */
    fun replaceImageSize(url: String, nuevo: String): String {
        val match = IMAGE_URL_PATTERN.find(url) ?: return url
        // A size that is not "wNNN", such as "original", counts as infinitely wide, so any "wNNN"
        // candidate replaces it.
        val actual = parseWidth(match.groupValues[2]) ?: Int.MAX_VALUE
        val candidato = parseWidth(nuevo) ?: return url
        // This only ever shrinks the size: ".../w500/a.jpg" with "w185" becomes ".../w185/a.jpg",
        // and with "w780" it is returned unchanged.
        return if (candidato < actual) match.groupValues[1] + nuevo + match.groupValues[3] else url
    }

    val IMAGE_URL_PATTERN = Regex("^(https?://image\\.tmdb\\.org/t/p/)([a-z0-9_]+)(/.+)$")
}

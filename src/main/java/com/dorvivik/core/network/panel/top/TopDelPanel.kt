package com.dorvivik.core.network.panel.top

import util.parseIntegers

/**
 * El top consultado al panel propio: los ids de cine y de series, con su rango
 * de fechas.
 */
data class TopDelPanel(
    val desde: String,
    val hasta: String,
    val cine: List<Int>,
    val series: List<Int>
) {
    /** Los ids de la mitad que toca. */
    fun de(esSerie: Boolean): List<Int> = if (esSerie) series else cine

    companion object {
        /** El top desde lo recibido: null si la respuesta no es 2xx o no trae cuerpo. */
        fun de(codigo: Int, dto: TopDto?): TopDelPanel? {
            // Any non-2xx code or missing body gives null; a 200 body without dates gives empty
            // strings.
            if (codigo !in 200..299 || dto == null) return null
            return TopDelPanel(
                desde = dto.desde ?: "",
                hasta = dto.hasta ?: "",
                cine = parseIntegers(dto.cine),
                series = parseIntegers(dto.series)
            )
        }
    }
}

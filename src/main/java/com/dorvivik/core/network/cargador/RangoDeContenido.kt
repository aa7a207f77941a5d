package com.dorvivik.core.network.cargador

/**
 * Las cabeceras de rangos de bytes, tanto la de respuesta
 * ("bytes 1412779012-1413827587/8930631680") como la de petición.
 */
internal object RangoDeContenido {

    /**
     * "bytes desde-hasta/total" de una cabecera Content-Range, o null. El total
     * es null cuando el servidor no lo dice ("*").
     */
    fun leer(cabecera: String?): Rango? {
        // find, not a full match, so text around the range is tolerated.
        val re = Regex("""bytes\s+(\d+)-(\d+)/(\d+|\*)""")
        val m = re.find(cabecera ?: return null) ?: return null
        val total = m.groupValues[3].toLongOrNull()
        return Rango(
            desde = m.groupValues[1].toLong(),
            hasta = m.groupValues[2].toLong(),
            total = total,
        )
    }

    /**
     * Lo que pide una cabecera Range, "bytes=desde-hasta" o "bytes=desde-".
     * Null si no trae el principio; el final es null si no se indica.
     */
    fun pedido(cabecera: String?): Pair<Long, Long?>? {
        val re = Regex("""bytes=(\d*)-(\d*)""")
        val m = re.find(cabecera ?: return null) ?: return null
        // "bytes=100-" gives (100, null); a suffix range such as "bytes=-500" has no start and
        // gives null.
        val desde = m.groupValues[1].toLongOrNull() ?: return null
        val hasta = m.groupValues[2].toLongOrNull()
        return desde to hasta
    }

    /** Un trozo del fichero; total es null si el servidor no lo da. */
    data class Rango(val desde: Long, val hasta: Long, val total: Long?)
}

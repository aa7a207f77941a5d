package com.dorvivik.core.network.tmdb

/**
 * La cola de reintentos de los logos no encontrados, en puro: las esperas son de 1, 3, 7 y
 * 30 días.
 */
object ReintentosDeLogos {

    /** 1, 3, 7 y 30 días en segundos. */
    val ESPERAS_S: List<Long> = listOf(1, 3, 7, 30).map { it * 24 * 60 * 60L }

    /** La clave de la recuperación de logos. */
    const val CLAVE_RECUPERACION = "recuperacion_logos_2026_10_07"

    /** Dos días. */
    const val VENTANA_DE_RECUPERACION_S = 2 * 24 * 60 * 60L

    /**
     * `tocaElRecuento` scales this by 1000 to compare it with milliseconds.
     */
    private const val DIA_S = 24 * 60 * 60L

    /**
     * El año para el desempate: el de la fecha de estreno (`"1972-03-24"` → `"1972"`) manda;
     * sin ella, el año clasificado. Todo lo que no sean cuatro dígitos entre 1880 y 2100
     * vuelve `null`.
     */
    fun anio(fechaDeEstreno: String?, anioClasificado: Int?): String? {
        // A malformed or out-of-range date does not return null here. For example, "0999-01-01"
        // falls through to the classified year.
        fechaDeEstreno?.take(4)?.let { if (it.length == 4 && it.all(Char::isDigit) && it.toInt() in 1880..2100) return it }
        if (anioClasificado != null && anioClasificado in 1880..2100) return anioClasificado.toString()
        return null
    }

    /** La espera del reintento N (los intentos que ya hubo), con tope en el último paso. */
    fun espera(intentos: Int): Long = ESPERAS_S[intentos.coerceIn(0, ESPERAS_S.lastIndex)]

    /** La línea del recuento de logos de películas y series, cortada a 64 caracteres. */
    fun lineaDelRecuento(
        pelisConLogo: Int,
        pelis: Int,
        seriesConLogo: Int,
        series: Int,
        sinMirar: Int,
        conReintento: Int,
    ): String = ("tmdb:logos:p=$pelisConLogo/$pelis:s=$seriesConLogo/$series:" +
        "pend=$sinMirar:rein=$conReintento").take(64)

    /** ¿Toca contar? Una vez al día, o si nunca se contó. */
    fun tocaElRecuento(ultimoMs: Long, ahoraMs: Long): Boolean =
        ultimoMs <= 0L || (ahoraMs - ultimoMs) >= DIA_S * 1000L

    /** ¿Toca la recuperación de logos? Solo si aún no se hizo. */
    fun tocaRecuperar(hecha: Boolean): Boolean = !hecha
}

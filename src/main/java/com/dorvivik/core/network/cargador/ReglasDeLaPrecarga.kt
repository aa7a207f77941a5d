package com.dorvivik.core.network.cargador

import java.util.Locale
import kotlin.math.abs

/**
 * Las reglas con las que se decide si toca precargar y cuánto bajar de cada
 * parte del fichero.
 */
object ReglasDeLaPrecarga {

    /** Tiempo mínimo entre dos precargas. */
    const val CADA_MS = 30_000L

    /** Tiempo de película que se baja del principio. */
    const val PRINCIPIO_MS = 20_000L

    /** Plazo de una precarga sin pulsar. */
    const val SIN_PULSAR_MS = 60_000L

    /** Cola que se baja de los formatos con el índice al final. */
    const val COLA_BYTES = 2L shl 20

    /** Cola que se baja de los formatos cuyo índice puede ser grande. */
    const val COLA_GRANDE_BYTES = 8L shl 20

    private val CON_INDICE_AL_FINAL = setOf("avi", "mkv", "mp4", "m4v", "mov")

    private val CON_INDICE_GRANDE = setOf("avi", "mp4", "m4v", "mov")

    /**
     * El byte desde el que reanudar, estimado a partir de un punto conocido
     * (tiempo y byte) y del ritmo medio de la película. Null si faltan datos
     * o el punto queda a más de diez minutos.
     */
    fun byteDeReanudar(desdeMs: Long?, duracionMs: Long?, punto: Punto?): Long? {
        if (desdeMs == null || desdeMs <= 0L || punto == null || duracionMs == null || duracionMs <= 0L ||
            punto.total <= 0L
        ) {
            return null
        }
        if (abs(desdeMs - punto.ms) > 600_000L) return null
        val bytesPorMs = punto.total.toDouble() / duracionMs
        // Example: 7_200_000_000 bytes over 7_200_000 ms is 1000 bytes/ms. From a point at 60_000
        // ms and byte 50_000_000, resuming at 120_000 ms gives 110_000_000. The result stays
        // between 0 and the last byte.
        return ((desdeMs - punto.ms) * bytesPorMs + punto.bytes).toLong().coerceIn(0L, punto.total - 1L)
    }

    /** Cuánto bajar del final según la extensión del fichero. */
    fun bytesDeLaCola(extension: String?): Long {
        val ext = extension?.lowercase(Locale.ROOT)
        return when {
            // avi, mp4, m4v and mov are in both sets, so this check must come first; only mkv gets
            // the 2 MiB tail.
            ext in CON_INDICE_GRANDE -> COLA_GRANDE_BYTES
            ext in CON_INDICE_AL_FINAL -> COLA_BYTES
            else -> 0L
        }
    }

    /** Cuánto bajar del principio: [PRINCIPIO_MS] de película, y nunca menos de 4 MiB. */
    fun bytesDelPrincipio(bytesPorMinuto: Long): Long {
        // Example: 60 MiB per minute gives 20 MiB; below 12 MiB per minute the 4 MiB floor wins.
        val aLaFuga = bytesPorMinuto * PRINCIPIO_MS / 60_000L
        return maxOf(4L shl 20, aLaFuga)
    }

    fun caducaSinPulsar(esPrecarga: Boolean, retenida: Boolean, ahoraMs: Long, caducaEnMs: Long): Boolean =
        esPrecarga && !retenida && ahoraMs >= caducaEnMs

    fun decidir(reproduciendo: Boolean, msDesdeLaUltima: Long, usaCargador: Boolean): Decision {
        if (reproduciendo) return Decision.REPRODUCIENDO
        if (!usaCargador) return Decision.SIN_SITIO
        // A negative interval is not treated as too soon, so it allows a preload.
        if (msDesdeLaUltima in 0L until CADA_MS) return Decision.DEMASIADO_PRONTO
        return Decision.PRECARGAR
    }

    fun esAvi(url: String): Boolean =
            url.substringBefore('?')
                .substringAfterLast('/')
                .substringAfterLast('.', "")
                .equals("avi", ignoreCase = true)

    /** La fracción de la película en la que se reanuda, o 0 si no se sabe. */
    fun fraccionDeReanudar(desdeMs: Long?, duracionMs: Long?): Double {
        // Zero and any time at or past the end both report 0.
        if (desdeMs != null && duracionMs != null && duracionMs > 0L && desdeMs in 1L until duracionMs) {
            return desdeMs.toDouble() / duracionMs
        }
        return 0.0
    }

    enum class Decision {
        PRECARGAR,
        REPRODUCIENDO,
        DEMASIADO_PRONTO,
        SIN_SITIO,
    }

    /** Un punto conocido de la película: tiempo, byte y tamaño total. */
    data class Punto(val ms: Long, val bytes: Long, val total: Long)
}

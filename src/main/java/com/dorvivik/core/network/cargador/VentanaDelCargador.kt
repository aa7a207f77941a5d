/*
 * Sizes the buffer a Cargador keeps ahead of and behind the read position from device RAM, free
 * storage and the estimated bitrate of the media. calcular picks DISCO when at least 700 MB is
 * free, CORTA with a small fixed budget when less is free, and DIRECTO when even that budget falls
 * under 8 MB.
 */
package com.dorvivik.core.network.cargador

import kotlin.math.min

object VentanaDelCargador {

    enum class Modo { DISCO, CORTA, DIRECTO }

    data class Ventana(
        val modo: Modo,
        val porDelanteBytes: Long,
        val atrasBytes: Long,
        val minutos: Int,
        val bytesPorMinuto: Long,
    ) {
        /**
         * 70% of the ahead size, so a 100 MB window gives 70 MB.
         */
        val reanudarBytes: Long get() = (porDelanteBytes * REANUDAR_POR_DEBAJO).toLong()
        val usaCargador: Boolean get() = modo != Modo.DIRECTO
    }

    const val MB = 1024L * 1024
    const val ATRAS_MS = 30_000L
    const val TOPE_BYTES = 300L * MB
    const val VENTANA_MINIMA_BYTES = 8L * MB
    const val VENTANA_CORTA_BYTES = 24L * MB
    const val LIBRE_MINIMO_BYTES = 700L * MB
    const val FRACCION_DEL_LIBRE = 0.15
    const val REANUDAR_POR_DEBAJO = 0.70

    const val BYTES_POR_MINUTO_POR_DEFECTO = 37_500_000L

    fun bytesPorMinuto(tamanoBytes: Long?, duracionMs: Long?): Long {
        // A missing or non-positive size, or a duration under one minute, falls back to the
        // default rate.
        if (tamanoBytes == null || duracionMs == null || tamanoBytes <= 0 || duracionMs < 60_000) {
            return BYTES_POR_MINUTO_POR_DEFECTO
        }
        // For example 1,200,000,000 bytes over 3,600,000 ms gives 20,000,000 bytes per minute,
        // which lies inside the 1 MB to 200 MB clamp.
        val bpm = tamanoBytes * 60_000 / duracionMs
        return bpm.clampLong(MB, 200L * MB)
    }

    fun minutosPorDelante(ramTotalBytes: Long): Int = when {
        // Unknown RAM, reported as zero or less, gets the middle value of 5 minutes.
        ramTotalBytes <= 0 -> 5
        ramTotalBytes < 1_600L * MB -> 3
        ramTotalBytes < 3_000L * MB -> 5
        else -> 10
    }

    fun calcular(
        ramTotalBytes: Long,
        libreBytes: Long,
        tamanoBytes: Long?,
        duracionMs: Long?,
    ): Ventana {
        val bpm = bytesPorMinuto(tamanoBytes, duracionMs)
        val minutos = minutosPorDelante(ramTotalBytes)
        // Bytes covering 30 s at the estimated rate, 18,750,000 at the default.
        val tope = ATRAS_MS * bpm / 60_000

        return when {
            libreBytes >= LIBRE_MINIMO_BYTES -> {
                val atras = min(tope, 50L * MB)
                // With 4 GB of RAM, 2 GB free and the default rate, atras is 18,750,000 and
                // delante is the smallest of 375,000,000, 300 MB minus atras (295,822,800) and 15%
                // of free minus atras (303,372,547), so 295,822,800.
                var delante = min(minutos * bpm, min(TOPE_BYTES - atras, (libreBytes * FRACCION_DEL_LIBRE).toLong() - atras))
                if (delante < VENTANA_MINIMA_BYTES) delante = VENTANA_MINIMA_BYTES
                Ventana(Modo.DISCO, delante, atras, minutos, bpm)
            }
            else -> {
                // 5% of free space capped at 24 MB; under 160 MB free this drops below 8 MB and
                // the mode becomes DIRECTO, while 400 MB free gives 20,971,520 ahead and 5,242,880
                // behind.
                val presupuesto = min(VENTANA_CORTA_BYTES, (libreBytes * 0.05).toLong())
                if (presupuesto < VENTANA_MINIMA_BYTES) {
                    Ventana(Modo.DIRECTO, 0L, 0L, 0, bpm)
                } else {
                    val atras = min(tope, presupuesto / 4)
                    Ventana(Modo.CORTA, presupuesto, atras, 0, bpm)
                }
            }
        }
    }

    private fun Long.clampLong(lo: Long, hi: Long): Long =
        if (this < lo) lo else if (this > hi) hi else this
}

/*
 * Converts bytes and elapsed nanoseconds into megabits per second, preferring the post-warm-up
 * window.
 */
package com.dorvivik.core.network.diagnostico

internal object ReglasDelMedidor {
    fun mbps(
        bytesTras: Long,
        nanosTras: Long,
        bytesTotal: Long,
        nanosTotal: Long,
    ): Double? {
        val usarVentana = nanosTras >= 1_000_000_000L && bytesTras > 0L
        val bytes = if (usarVentana) bytesTras else bytesTotal
        val nanos = if (usarVentana) nanosTras else nanosTotal
        if (bytes < 64L * 1024L || nanos <= 0L) return null
        // For example, 10,000,000 bytes over 2e9 ns gives 80 Mb / 2 s = 40 Mbps.
        return (bytes * 8.0 / 1_000_000.0) / (nanos / 1_000_000_000.0)
    }
}

/*
 * Immutable value grouping segundos and peldano with an elapsed-clock receive time and an
 * epoch-millisecond end time.
 */
package com.dorvivik.core.network.panel.devices

data class Bloqueo(
    val segundos: Int,
    val peldano: Int,
    val recibidoElapsedMs: Long,
    val finEpochMs: Long
)

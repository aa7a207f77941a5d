/*
 * Non-null form of a maintenance, with a parsed scope, Instants for start and end, and channels
 * keyed by streamId.
 */
package com.dorvivik.core.network.panel.mantenimiento

import java.time.Instant

data class Mantenimiento(
    val id: String,
    val alcance: AlcanceDeMantenimiento,
    /** streamId → nombre. */
    val canales: Map<String, String>,
    val inicio: Instant,
    val fin: Instant,
    val mensaje: String,
    val bloqueaAvisos: Boolean,
)

package com.dorvivik.core.network.panel.devices

/**
 * Código de emparejamiento recordado junto con su tiempo de vida.
 */
data class CodigoRecordado(
    val panel: String,
    val code: String,
    val ttlSeconds: Int,
    val recibidoElapsedMs: Long,
    // Hora de pared del dispositivo al recibirlo.
    val recibidoWallMs: Long,
    val dispositivosAlPedir: Int?,
    val codigosSinUsar: Int? = null
)

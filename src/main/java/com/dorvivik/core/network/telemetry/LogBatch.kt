package com.dorvivik.core.network.telemetry

import com.google.gson.annotations.SerializedName

/**
 * Lote de eventos de un dispositivo.
 */
data class LogBatch(
    @SerializedName("device") val device: LogDevice,
    /** Cada evento es un objeto JSON ya convertido a mapa. */
    @SerializedName("events") val events: List<Map<String, Any?>>,
)

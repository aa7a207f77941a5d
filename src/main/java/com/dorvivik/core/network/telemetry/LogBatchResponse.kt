/*
 * Gson model for a reply with the JSON fields guardados, descartados and motivos.
 */
package com.dorvivik.core.network.telemetry

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Gson keeps zero and null for absent fields.
 */
data class LogBatchResponse(
    @SerializedName("guardados") val guardados: Int = 0,
    @SerializedName("descartados") val descartados: Int = 0,
    @SerializedName("motivos") val motivos: List<String>? = null,
)

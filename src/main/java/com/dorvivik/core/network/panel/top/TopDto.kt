package com.dorvivik.core.network.panel.top

import com.google.gson.annotations.SerializedName

/**
 * Respuesta de `GET clients/me/top`: los ids del top repartidos en cine y series,
 * y el rango de fechas `desde`/`hasta`.
 */
data class TopDto(
    @SerializedName("desde") val desde: String? = null,
    @SerializedName("hasta") val hasta: String? = null,
    @SerializedName("cine") val cine: List<String>? = null,
    @SerializedName("series") val series: List<String>? = null
)

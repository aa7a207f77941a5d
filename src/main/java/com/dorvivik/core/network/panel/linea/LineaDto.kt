package com.dorvivik.core.network.panel.linea

import com.google.gson.annotations.SerializedName

/**
 * La línea tal y como la contesta el panel.
 */
data class LineaDto(
    @SerializedName("estado") val estado: String? = null,
    @SerializedName("caducaEn") val caducaEn: String? = null,
    @SerializedName("comprobadaEn") val comprobadaEn: String? = null,
    @SerializedName("conexionesActivas") val conexionesActivas: Int? = null,
    @SerializedName("conexionesMaximas") val conexionesMaximas: Int? = null,
    @SerializedName("conexionesDeOtras") val conexionesDeOtras: Int? = null,
)

package com.dorvivik.core.network.panel.seguridad

import com.google.gson.annotations.SerializedName

/** Atestación de identidad del dispositivo. */
data class AtestacionDto(
    @SerializedName("publicaB64") val publicaB64: String,
    @SerializedName("cadenaB64") val cadenaB64: List<String>,
    @SerializedName("nivel") val nivel: String,
    @SerializedName("retoB64") val retoB64: String? = null,
)

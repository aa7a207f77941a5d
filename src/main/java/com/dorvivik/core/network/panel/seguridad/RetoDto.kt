package com.dorvivik.core.network.panel.seguridad

import com.google.gson.annotations.SerializedName

/**
 * Respuesta del reto: el reto en base64. Puede venir nulo si el panel contesta sin él.
 */
data class RetoDto(
    @SerializedName("retoB64") val retoB64: String?,
)

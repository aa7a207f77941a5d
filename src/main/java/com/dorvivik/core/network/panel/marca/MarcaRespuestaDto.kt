package com.dorvivik.core.network.panel.marca

import com.google.gson.annotations.SerializedName

/**
 * Respuesta de {panel}/clients/me/marca.
 */
data class MarcaRespuestaDto(
    @SerializedName("marca") val marca: MarcaDto? = null,
)

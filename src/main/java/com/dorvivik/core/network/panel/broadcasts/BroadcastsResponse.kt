package com.dorvivik.core.network.panel.broadcasts

import com.dorvivik.core.network.panel.mantenimiento.MantenimientoDto
import com.google.gson.annotations.SerializedName

/**
 * Respuesta del endpoint de broadcasts; trae también la lista de
 * mantenimientos en la misma llamada.
 */
data class BroadcastsResponse(
    @SerializedName("items") val items: List<Broadcast> = emptyList(),
    @SerializedName("serverTime") val serverTime: String? = null,
    @SerializedName("catalogoMarca") val catalogoMarca: String? = null,
    @SerializedName("mantenimientos") val mantenimientos: List<MantenimientoDto>? = null
)

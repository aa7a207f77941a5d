package com.dorvivik.core.network.panel.mantenimiento

import com.google.gson.annotations.SerializedName

/**
 * Forma con la que llega un mantenimiento del servicio. Ningún campo es obligatorio.
 */
data class MantenimientoDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("alcance") val alcance: String? = null,
    @SerializedName("canales") val canales: List<CanalDto>? = null,
    @SerializedName("inicio") val inicio: String? = null,
    @SerializedName("fin") val fin: String? = null,
    @SerializedName("mensaje") val mensaje: String? = null,
    @SerializedName("bloqueaAvisos") val bloqueaAvisos: Boolean? = null,
)

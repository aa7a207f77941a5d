package com.dorvivik.core.network.panel.mantenimiento

import com.google.gson.annotations.SerializedName

/** Canal afectado por un mantenimiento. */
data class CanalDto(
    @SerializedName("streamId") val streamId: String? = null,
    @SerializedName("nombre") val nombre: String? = null,
)

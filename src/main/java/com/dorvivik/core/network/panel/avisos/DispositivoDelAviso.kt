package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

/**
 * Dispositivo de origen del aviso.
 */
data class DispositivoDelAviso(
    @SerializedName("modelo") val modelo: String? = null,
    @SerializedName("nombre") val nombre: String? = null,
    @SerializedName("sistema") val sistema: String? = null
)

package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

/**
 * Un motivo del desplegable: su clave y el texto que se muestra.
 */
data class MotivoDeAviso(
    @SerializedName("clave")
    val clave: String,
    @SerializedName("texto")
    val texto: String
)

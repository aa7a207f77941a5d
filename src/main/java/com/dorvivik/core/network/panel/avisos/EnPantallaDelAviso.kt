package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

/**
 * Que se estaba mirando: tipo, clave y nombre legible.
 */
data class EnPantallaDelAviso(
    @SerializedName("tipo") val tipo: String,
    @SerializedName("clave") val clave: String,
    @SerializedName("nombre") val nombre: String
)

package com.dorvivik.core.network.panel.marca

import com.google.gson.annotations.SerializedName

/**
 * Una pieza de la marca: dónde está, su versión y su tipo.
 */
data class PiezaDeMarca(
    @SerializedName("ruta") val ruta: String,
    @SerializedName("version") val version: String,
    @SerializedName("tipo") val tipo: String,
)

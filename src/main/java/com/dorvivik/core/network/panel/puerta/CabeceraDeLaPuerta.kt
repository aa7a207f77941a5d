package com.dorvivik.core.network.panel.puerta

import com.google.gson.annotations.SerializedName

/**
 * La cabecera de los mensajes de la puerta: `v` la versión, `at` el momento,
 * `reto` el reto y `estado` el estado.
 */
data class CabeceraDeLaPuerta(
    @SerializedName("v") val v: Int? = null,
    @SerializedName("at") val at: String? = null,
    @SerializedName("reto") val reto: String? = null,
    @SerializedName("estado") val estado: String? = null,
)

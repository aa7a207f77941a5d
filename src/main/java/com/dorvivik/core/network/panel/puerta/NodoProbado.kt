package com.dorvivik.core.network.panel.puerta

import com.google.gson.annotations.SerializedName

/** Un nodo ya probado y el fallo que dio. */
data class NodoProbado(
    @SerializedName("nombre") val nombre: String?,
    @SerializedName("endpoint") val endpoint: String,
    @SerializedName("fallo") val fallo: String,
    @SerializedName("ms") val ms: Long? = null,
)

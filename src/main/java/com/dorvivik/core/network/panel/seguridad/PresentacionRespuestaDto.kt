package com.dorvivik.core.network.panel.seguridad

import com.google.gson.annotations.SerializedName

/** Respuesta del panel a la presentación: el modo que aplica, las marcas que ve y su decisión. */
data class PresentacionRespuestaDto(
    @SerializedName("modo") val modo: String?,
    @SerializedName("marcas") val marcas: List<String>?,
    @SerializedName("decision") val decision: String?,
)

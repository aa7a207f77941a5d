package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

/**
 * Contexto del aviso.
 */
data class DetalleDelAviso(
    @SerializedName("temporada") val temporada: Int? = null,
    @SerializedName("episodio") val episodio: Int? = null,
    @SerializedName("streamId") val streamId: String? = null,
    @SerializedName("codigoError") val codigoError: String? = null,
    @SerializedName("formato") val formato: String? = null,
    @SerializedName("red") val red: String? = null,
    @SerializedName("cortes") val cortes: Int? = null,
    @SerializedName("dispositivo") val dispositivo: String? = null
)

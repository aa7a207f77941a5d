package com.dorvivik.core.network.panel.puerta

import com.google.gson.annotations.SerializedName

// Respuesta de registros: el [estado], los [avisos] y el [informe].
data class RespuestaDeRegistros(
        @SerializedName("estado") val estado: String? = null,
        @SerializedName("avisos") val avisos: List<AvisoRespondido>? = null,
        @SerializedName("informe") val informe: String? = null
)

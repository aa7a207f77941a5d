package com.dorvivik.core.network.panel.puerta

import com.google.gson.annotations.SerializedName

// Sobre de respuesta con el [reto] que entrega el servidor.
data class RespuestaDeReto(
    @SerializedName("reto") val reto: String? = null,
)

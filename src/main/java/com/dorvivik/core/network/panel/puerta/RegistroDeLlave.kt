package com.dorvivik.core.network.panel.puerta

import com.google.gson.annotations.SerializedName

/** Registro de la llave pública del aparato, con el reto y su firma en Base64. */
data class RegistroDeLlave(
    @SerializedName("publicaB64") val publicaB64: String,
    @SerializedName("retoB64") val retoB64: String,
    @SerializedName("firmaB64") val firmaB64: String,
)

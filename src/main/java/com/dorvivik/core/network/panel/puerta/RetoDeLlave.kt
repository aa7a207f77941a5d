package com.dorvivik.core.network.panel.puerta

import com.google.gson.annotations.SerializedName

// Reto en Base64 para sellar con la llave.
data class RetoDeLlave(
    @SerializedName("retoB64") val retoB64: String? = null,
)

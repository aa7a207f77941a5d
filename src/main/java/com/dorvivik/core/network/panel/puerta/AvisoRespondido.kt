package com.dorvivik.core.network.panel.puerta

import com.google.gson.annotations.SerializedName

/** Qué respondió el panel al aviso que le entregamos. */
data class AvisoRespondido(
    @SerializedName("referencia") val referencia: String? = null,
    @SerializedName("estado") val estado: String? = null,
    @SerializedName("texto") val texto: String? = null,
    @SerializedName("motivo") val motivo: String? = null,
)

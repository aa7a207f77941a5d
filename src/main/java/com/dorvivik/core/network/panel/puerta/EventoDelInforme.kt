package com.dorvivik.core.network.panel.puerta

import com.google.gson.annotations.SerializedName

/** Un aviso en la cronología: cuándo pasó, qué fue y el mensaje que salió. */
data class EventoDelInforme(
    @SerializedName("at") val at: String,
    @SerializedName("tipo") val tipo: String,
    @SerializedName("texto") val texto: String,
)

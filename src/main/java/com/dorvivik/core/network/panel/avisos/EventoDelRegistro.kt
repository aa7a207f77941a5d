package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

/** Un evento del registro del reproductor. */
data class EventoDelRegistro(
    @SerializedName("at")
    val at: String,
    @SerializedName("tipo")
    val tipo: String,
    @SerializedName("texto")
    val texto: String
)

package com.dorvivik.core.network.panel.puerta

import com.google.gson.annotations.SerializedName

/** Petición firmada por el aparato sobre un reto y sus datos. */
data class PeticionFirmada(
    @SerializedName("dispositivo") val dispositivo: String,
    @SerializedName("reto") val reto: String,
    @SerializedName("firma") val firma: String,
    @SerializedName("datos") val datos: String,
)

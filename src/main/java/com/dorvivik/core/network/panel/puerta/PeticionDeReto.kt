package com.dorvivik.core.network.panel.puerta

import com.google.gson.annotations.SerializedName

/** Petición de un reto para el aparato. */
data class PeticionDeReto(@SerializedName("dispositivo") val dispositivo: String)

package com.dorvivik.core.network.panel.seguridad

import com.google.gson.annotations.SerializedName

/** Autocomprobación local. */
data class AutocomprobacionDto(
    @SerializedName("depurable") val depurable: Boolean,
    @SerializedName("depuradorConectado") val depuradorConectado: Boolean,
    @SerializedName("firmaPropiaOk") val firmaPropiaOk: Boolean,
    @SerializedName("emulador") val emulador: Boolean,
)

package com.dorvivik.core.network.panel.devices

import com.google.gson.annotations.SerializedName

/**
 * MemoriaDeCodigo.deRespuesta treats a blank code or non-positive ttlSeconds as missing.
 */
data class PairingCodeResponse(
    @SerializedName("code") val code: String?,
    @SerializedName("expiresAt") val expiresAt: String?,
    @SerializedName("ttlSeconds") val ttlSeconds: Int?,
    @SerializedName("devices") val devices: DeviceLimits?,
    @SerializedName("replacedCode") val replacedCode: String?,
    /** Cantidad de códigos sin usar informada por el panel; null si la respuesta no la trae. */
    @SerializedName("codigosSinUsar") val codigosSinUsar: Int? = null
)

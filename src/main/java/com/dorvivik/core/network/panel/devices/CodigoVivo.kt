package com.dorvivik.core.network.panel.devices

import com.google.gson.annotations.SerializedName

/**
 * Código de emparejamiento activo que devuelve el panel, con su caducidad y los
 * segundos de vida que le quedan.
 */
data class CodigoVivo(
    @SerializedName("code") val code: String?,
    @SerializedName("expiresAt") val expiresAt: String? = null,
    @SerializedName("ttlSeconds") val ttlSeconds: Int? = null,
)

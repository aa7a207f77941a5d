package com.dorvivik.core.network.panel.devices

import com.google.gson.annotations.SerializedName

/**
 * Un dispositivo de la cuenta tal como lo devuelve el panel. Todos los campos pueden
 * faltar, así que la UI debe tolerar nulos.
 */
data class Device(
    @SerializedName("peerId") val peerId: Int? = null,
    @SerializedName("publicKey") val publicKey: String?,
    @SerializedName("deviceName") val deviceName: String?,
    @SerializedName("platform") val platform: String?,
    @SerializedName("clientIp") val clientIp: String?,
    @SerializedName("createdAt") val createdAt: String?,
    @SerializedName("lastSeenAt") val lastSeenAt: String?,
    @SerializedName("isOnline") val isOnline: Boolean?,
    @SerializedName("isThisDevice") val isThisDevice: Boolean?,
    @SerializedName("isPrimary") val isPrimary: Boolean? = null,
    @SerializedName("lastHandshakeAt") val lastHandshakeAt: String? = null,
)

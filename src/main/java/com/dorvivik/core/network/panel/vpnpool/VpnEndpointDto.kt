/*
 * Carries one pool endpoint with every field nullable, as Gson leaves absent keys null; isUsable
 * rejects entries that lack an endpoint or a server key.
 */
package com.dorvivik.core.network.panel.vpnpool

import com.google.gson.annotations.SerializedName

/**
 * Панель может добавлять любые поля — игнорируем.
 */
data class VpnEndpointDto(
    @SerializedName("vpnServerId") val vpnServerId: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("endpoint") val endpoint: String?,
    @SerializedName("serverPublicKey") val serverPublicKey: String?,
    @SerializedName("allowedIps") val allowedIps: String?,
    @SerializedName("loadScore") val loadScore: Double?,
    @SerializedName("priority") val priority: Int?
) {
    fun isUsable(): Boolean {
        val ep = endpoint?.takeIf { it.isNotBlank() } ?: return false
        if (serverPublicKey.isNullOrBlank()) return false
        // Only a colon is checked, so "host:port" passes and a bare "host" fails; the port itself
        // is never parsed.
        if (!ep.contains(':')) return false
        return true
    }
}

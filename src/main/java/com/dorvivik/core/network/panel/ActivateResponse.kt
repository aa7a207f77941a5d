/*
 * Gson fills this activation reply by the SerializedName keys. Every field is nullable, so a key
 * missing from the JSON simply arrives as null and callers must check each one before use.
 */
package com.dorvivik.core.network.panel

import com.google.gson.annotations.SerializedName

data class ActivateResponse(
    @SerializedName("clientId")
    val clientId: String?,
    @SerializedName("sessionToken")
    val sessionToken: String?,
    @SerializedName("wireguard")
    val wireguard: WireGuardConfig?,
    @SerializedName("upstream")
    val upstream: UpstreamConfigDto?,
    @SerializedName("internalStream")
    val internalStream: InternalStreamConfig?,
    @SerializedName("expiresAt")
    val expiresAt: String?,
    @SerializedName("maxConnections")
    val maxConnections: Int?,
    @SerializedName("upstreamExpDate")
    val upstreamExpDate: String?
)

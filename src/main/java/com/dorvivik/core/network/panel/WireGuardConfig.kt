/*
 * Gson-mapped WireGuard settings from the panel: config text, client IP and client public key,
 * each possibly null.
 */
package com.dorvivik.core.network.panel

import com.google.gson.annotations.SerializedName

data class WireGuardConfig(
    @SerializedName("conf")             val conf: String?,
    @SerializedName("clientIp")         val clientIp: String?,
    @SerializedName("clientPublicKey")  val clientPublicKey: String?,
)

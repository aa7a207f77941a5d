/*
 * Holds service settings mapped by Gson from the matching JSON keys; expiresAt and sessionToken
 * may be missing and are then null.
 */
package com.dorvivik.core.security

import com.google.gson.annotations.SerializedName

data class ServiceConfig(
    @SerializedName("clientId") val clientId: String,
    @SerializedName("upstreamScheme") val upstreamScheme: String,
    @SerializedName("upstreamHost") val upstreamHost: String,
    @SerializedName("upstreamPort") val upstreamPort: Int,
    @SerializedName("upstreamUsername") val upstreamUsername: String,
    @SerializedName("upstreamPassword") val upstreamPassword: String,
    @SerializedName("expiresAt") val expiresAt: String? = null,
    @SerializedName("sessionToken") val sessionToken: String? = null
) {
    fun upstreamServerUrl(): String = "$upstreamScheme://$upstreamHost:$upstreamPort"
}

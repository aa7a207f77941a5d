/*
 * Gson-mapped upstream settings, all nullable; validateContract requires every field except
 * maxConnections.
 */
package com.dorvivik.core.network.panel

import com.google.gson.annotations.SerializedName

data class UpstreamConfigDto(
    @SerializedName("scheme") val scheme: String?,
    @SerializedName("host") val host: String?,
    @SerializedName("port") val port: Int?,
    @SerializedName("username") val username: String?,
    @SerializedName("password") val password: String?,
    @SerializedName("maxConnections") val maxConnections: Int?
)

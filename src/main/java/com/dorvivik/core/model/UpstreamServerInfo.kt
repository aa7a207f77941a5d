package com.dorvivik.core.model

import com.google.gson.annotations.SerializedName

/** The line server's own description of itself. */
data class UpstreamServerInfo(
    @SerializedName("url") val url: String?,
    @SerializedName("port") val port: String?,
    @SerializedName("server_protocol") val serverProtocol: String?,
    @SerializedName("timezone") val timezone: String?,
    @SerializedName("timestamp_now") val timestampNow: Long?,
)

/*
 * Gson shape of an authentication reply; either section is null when the reply omits it.
 */
package com.dorvivik.core.model

import com.google.gson.annotations.SerializedName

data class UpstreamAuthResponse(
    @SerializedName("user_info") val userInfo: UpstreamUserInfo?,
    @SerializedName("server_info") val serverInfo: UpstreamServerInfo?
)

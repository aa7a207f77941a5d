package com.dorvivik.core.model

import com.google.gson.annotations.SerializedName

/**
 * The line's account as player_api.php reports it; only auth == 1 is a valid login.
 */
data class UpstreamUserInfo(
    @SerializedName("auth") val auth: Int?,
    @SerializedName("status") val status: String?,
    @SerializedName("exp_date") val expDate: String?,
    @SerializedName("max_connections") val maxConnections: String?,
    @SerializedName("active_cons") val activeCons: String?,
)

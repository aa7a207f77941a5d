/*
 * Gson reply body for code validation, where valid is a non-nullable Boolean and panelUrl,
 * panelPublicKey and firma may each be null.
 */
package com.dorvivik.core.network.central

import com.google.gson.annotations.SerializedName

data class ValidateCodeResponse(
    @SerializedName("valid") val valid: Boolean,
    @SerializedName("panelUrl") val panelUrl: String?,
    @SerializedName("panelPublicKey") val panelPublicKey: String? = null,
    @SerializedName("firma") val firma: FirmaDto? = null,
)

/*
 * Gson reply body for a panel lookup, in which every field may be null and firma defaults to null.
 */
package com.dorvivik.core.network.central

import com.google.gson.annotations.SerializedName

data class ResolvePanelResponse(
    @SerializedName("panelUrl") val panelUrl: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("firma") val firma: FirmaDto? = null,
)

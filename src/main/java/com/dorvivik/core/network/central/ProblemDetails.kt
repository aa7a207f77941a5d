package com.dorvivik.core.network.central

import com.dorvivik.core.network.panel.devices.CodigoVivo
import com.google.gson.annotations.SerializedName

/**
 * Error body in problem-details form.
 */
data class ProblemDetails(
    @SerializedName("type") val type: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("status") val status: Int?,
    @SerializedName("detail") val detail: String?,
    @SerializedName("instance") val instance: String?,
    @SerializedName("retryAfterSeconds") val retryAfterSeconds: Int? = null,
    @SerializedName("step") val step: Int? = null,
    @SerializedName("activeCode") val activeCode: CodigoVivo? = null,
)

/*
 * Expiry mode and its time, both kept as raw nullable strings.
 */
package com.dorvivik.core.network.panel

import com.google.gson.annotations.SerializedName

data class ExpiryDto(
    @SerializedName("mode")
    val mode: String?,
    @SerializedName("at")
    val at: String?
)

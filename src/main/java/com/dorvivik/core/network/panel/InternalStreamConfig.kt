/*
 * Holds the internal stream base URL from activation, possibly null.
 */
package com.dorvivik.core.network.panel

import com.google.gson.annotations.SerializedName

data class InternalStreamConfig(
    @SerializedName("baseUrl")
    val baseUrl: String?
)

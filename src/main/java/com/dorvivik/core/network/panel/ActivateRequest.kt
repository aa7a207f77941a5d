/*
 * JSON body sent to activate a code; intento is optional and defaults to null.
 */
package com.dorvivik.core.network.panel

import com.google.gson.annotations.SerializedName

data class ActivateRequest(
    @SerializedName("code")
    val code: String,
    @SerializedName("intento")
    val intento: String? = null
)

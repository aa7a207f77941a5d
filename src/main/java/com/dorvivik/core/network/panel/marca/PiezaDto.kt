package com.dorvivik.core.network.panel.marca

import com.google.gson.annotations.SerializedName

/** La forma de una pieza tal como la escupe `/clients/me/marca`. */
data class PiezaDto(
    @SerializedName("url") val url: String? = null,
    @SerializedName("tipo") val tipo: String? = null,
)

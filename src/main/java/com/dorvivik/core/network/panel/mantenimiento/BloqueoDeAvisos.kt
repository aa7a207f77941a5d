/*
 * Gson shape for a notice block: a scope key, affected channel ids and an end time, all optional.
 */
package com.dorvivik.core.network.panel.mantenimiento

import com.google.gson.annotations.SerializedName

data class BloqueoDeAvisos(
    @SerializedName("alcance") val alcance: String? = null,
    @SerializedName("canales") val canales: List<String>? = null,
    @SerializedName("hasta") val hasta: String? = null,
)

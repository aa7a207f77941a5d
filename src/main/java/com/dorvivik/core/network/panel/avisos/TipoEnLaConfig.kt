/*
 * Per-type aviso settings parsed from JSON; every field defaults to null, so a missing key leaves
 * it null.
 */
package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

data class TipoEnLaConfig(
    @SerializedName("activo") val activo: Boolean? = null,
    @SerializedName("motivos") val motivos: List<MotivoDeAviso>? = null,
    @SerializedName("restantesHoy") val restantesHoy: Int? = null,
    @SerializedName("limiteDiario") val limiteDiario: Int? = null,
)

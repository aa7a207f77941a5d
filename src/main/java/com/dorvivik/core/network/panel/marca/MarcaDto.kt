/*
 * Gson shape of the marca object inside MarcaRespuestaDto; every field is nullable and defaults to
 * null.
 */
package com.dorvivik.core.network.panel.marca

import com.google.gson.annotations.SerializedName

data class MarcaDto(
    @SerializedName("nombre") val nombre: String? = null,
    @SerializedName("acento") val acento: String? = null,
    @SerializedName("logo") val logo: PiezaDto? = null,
    @SerializedName("icono") val icono: PiezaDto? = null,
)

/*
 * Optional texts that Gson maps from the keys enviado, enviadoDetalle and enCola; a missing key
 * leaves its field null.
 */
package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

data class TextosDeAvisos(
    @SerializedName("enviado")
    val enviado: String? = null,
    @SerializedName("enviadoDetalle")
    val enviadoDetalle: String? = null,
    @SerializedName("enCola")
    val enCola: String? = null,
)

/*
 * Describes the conditions around an aviso inside RegistroTecnico; the repository sets only tunel,
 * to "arriba" or "caido".
 */
package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

/**
 * All other fields stay null.
 */
data class ContextoDelAviso(
    @SerializedName("tunel") val tunel: String? = null,
    @SerializedName("nodo") val nodo: String? = null,
    @SerializedName("veredicto") val veredicto: String? = null,
    @SerializedName("internet") val internet: Boolean? = null,
    @SerializedName("desdePantalla") val desdePantalla: Boolean? = null,
    @SerializedName("enPantalla") val enPantalla: EnPantallaDelAviso? = null,
)

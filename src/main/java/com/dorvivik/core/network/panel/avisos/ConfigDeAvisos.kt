/*
 * Holds the panel's avisos configuration, which AvisosRepository fetches, keeps in a StateFlow and
 * stores as JSON to reload at startup.
 */
package com.dorvivik.core.network.panel.avisos

import com.dorvivik.core.network.panel.mantenimiento.BloqueoDeAvisos
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so any key the panel omits stays null.
 */
data class ConfigDeAvisos(
    @SerializedName("activo") val activo: Boolean? = null,
    @SerializedName("tipos") val tipos: Map<String, TipoEnLaConfig>? = null,
    @SerializedName("porContenidoHoras") val porContenidoHoras: Int? = null,
    @SerializedName("textos") val textos: TextosDeAvisos? = null,
    @SerializedName("automaticos") val automaticos: Boolean? = null,
    @SerializedName("bloqueados") val bloqueados: List<BloqueoDeAvisos>? = null,
)

/*
 * Gson maps the keys contexto and eventos to a context and its list of events.
 */
package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

data class RegistroTecnico(
    @SerializedName("contexto")
    val contexto: ContextoDelAviso,
    @SerializedName("eventos")
    val eventos: List<EventoDelRegistro>,
)

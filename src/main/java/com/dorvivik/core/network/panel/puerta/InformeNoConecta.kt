package com.dorvivik.core.network.panel.puerta

import com.google.gson.annotations.SerializedName

/**
 * El informe de cuando no se logra conectar: el motivo, desde cuándo, la red,
 * los nodos probados y los eventos.
 */
data class InformeNoConecta(
    @SerializedName("motivo") val motivo: String = "no_conecta",
    @SerializedName("desde") val desde: String? = null,
    @SerializedName("red") val red: String? = null,
    @SerializedName("nodos") val nodos: List<NodoProbado>,
    @SerializedName("eventos") val eventos: List<EventoDelInforme>? = null,
)

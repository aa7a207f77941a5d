package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

/**
 * Datos recopilados del fallo. Todos opcionales y nullables: el cliente manda
 * lo que tenga.
 */
data class ErrorDelAviso(
    @SerializedName("tipo")
    val tipo: String? = null,
    @SerializedName("codigoMedia3")
    val codigoMedia3: String? = null,
    @SerializedName("http")
    val http: Int? = null,
    @SerializedName("respuesta")
    val respuesta: RespuestaDelServidor? = null,
    @SerializedName("motor")
    val motor: String? = null,
    @SerializedName("cambioDeMotor")
    val cambioDeMotor: Boolean? = null,
    @SerializedName("formato")
    val formato: String? = null,
    @SerializedName("posMs")
    val posMs: Long? = null,
    @SerializedName("msDesdeQuePulso")
    val msDesdeQuePulso: Long? = null,
    @SerializedName("momento")
    val momento: String? = null,
    @SerializedName("detalle")
    val detalle: String? = null
)

package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

/**
 * Cuerpo del POST de un aviso. Solo `tipo`, `contenidoClave`, `contenidoNombre` y `motivo` son
 * obligatorios; el resto es opcional.
 */
data class AvisoAEnviar(
    @SerializedName("tipo") val tipo: String,
    @SerializedName("contenidoClave") val contenidoClave: String,
    @SerializedName("contenidoNombre") val contenidoNombre: String,
    @SerializedName("motivo") val motivo: String,
    @SerializedName("dispositivo") val dispositivo: DispositivoDelAviso? = null,
    @SerializedName("appVersion") val appVersion: String? = null,
    @SerializedName("nodoEndpoint") val nodoEndpoint: String? = null,
    @SerializedName("errorReproductor") val errorReproductor: String? = null,
    @SerializedName("detalle") val detalle: DetalleDelAviso? = null,
    @SerializedName("enCola") val enCola: Boolean = false,
    @SerializedName("creadoEnAppAt") val creadoEnAppAt: String? = null,
    @SerializedName("referencia") val referencia: String? = null,
    @SerializedName("pantalla") val pantalla: String? = null,
    @SerializedName("error") val error: ErrorDelAviso? = null,
    @SerializedName("registro") val registro: RegistroTecnico? = null,
    @SerializedName("automatico") val automatico: Boolean? = null,
)

package com.dorvivik.core.network.panel.seguridad

import com.google.gson.annotations.SerializedName

/**
 * Cuerpo de la presentación del cliente ante el panel.
 */
data class PresentacionDto(
    @SerializedName("fabricante") val fabricante: String,
    @SerializedName("modelo") val modelo: String,
    @SerializedName("plataforma") val plataforma: String,
    @SerializedName("appVersion") val appVersion: String,
    @SerializedName("versionCode") val versionCode: Int,
    /** UA con el que se conecta el cliente. */
    @SerializedName("userAgent") val userAgent: String?,
    /** ID de la aplicación (`applicationId`). */
    @SerializedName("paquete") val paquete: String,
    /** SHA-256 del certificado con que esta APK se firmó. */
    @SerializedName("firmaSha256") val firmaSha256: String?,
    /** Atestación del dispositivo; puede ir nula. */
    @SerializedName("atestacion") val atestacion: AtestacionDto?,
    /** Autocomprobación a bordo agregada. */
    @SerializedName("autocomprobacion") val autocomprobacion: AutocomprobacionDto,
)

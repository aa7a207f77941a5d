package com.dorvivik.core.network.telemetry

import com.google.gson.annotations.SerializedName

/** Datos del dispositivo. */
data class LogDevice(
    @SerializedName("publicId") val publicId: String,
    @SerializedName("installId") val installId: String,
    @SerializedName("appVersion") val appVersion: String,
    @SerializedName("versionCode") val versionCode: Int,
    @SerializedName("model") val model: String,
    @SerializedName("androidVersion") val androidVersion: String,
    // Salud del dispositivo (opcionales).
    @SerializedName("freeMemMb") val freeMemMb: Int? = null,
    @SerializedName("freeDiskMb") val freeDiskMb: Int? = null,
    // Identidad de la app (opcionales).
    @SerializedName("paquete") val paquete: String? = null,
    @SerializedName("firmaSha256") val firmaSha256: String? = null,
    @SerializedName("plataforma") val plataforma: String? = null,
)

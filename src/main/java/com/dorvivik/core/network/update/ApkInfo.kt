/*
 * Describes an update APK parsed from JSON, optionally with per-ABI variants in porAbi;
 * piezasParaElEspacio uses piezasBytes only when it is positive, so null, 0 or -5 all give the
 * fallback.
 */
package com.dorvivik.core.network.update

import com.google.gson.annotations.SerializedName

data class ApkInfo(
    @SerializedName("versionCode") val versionCode: Long,
    @SerializedName("versionName") val versionName: String,
    @SerializedName("url") val url: String,
    @SerializedName("sha256") val sha256: String,
    @SerializedName("sizeBytes") val sizeBytes: Long = 0L,
    @SerializedName("libsBytes") val libsBytes: Map<String, Long>? = null,
    @SerializedName("porAbi") val porAbi: Map<String, ApkPorTipo>? = null,
    // No se leen del JSON.
    @Transient val tipo: String? = null,
    @Transient val piezasBytes: Long? = null,
    @Transient val completa: ApkInfo? = null,
) {
    val isValid: Boolean
        get() =
            versionCode > 0 &&
                !versionName.isNullOrBlank() &&
                url != null &&
                url.startsWith("https://") &&
                sha256 != null &&
                sha256.length == 64 &&
                sha256.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }

    // Sin dato válido de piezas, se usan 60 MiB.
    fun piezasParaElEspacio(): Long = piezasBytes?.takeIf { it > 0 } ?: 62_914_560L
}

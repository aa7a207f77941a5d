package com.dorvivik.core.network.update

import com.google.gson.annotations.SerializedName

// Info de un APK para un tipo: URL, sha256, tamaño y peso de las libs.
data class ApkPorTipo(
    @SerializedName("url") val url: String,
    @SerializedName("sha256") val sha256: String,
    @SerializedName("sizeBytes") val sizeBytes: Long = 0L,
    @SerializedName("libsBytes") val libsBytes: Long? = null,
) {
    /**
     * Unlike ApkInfo.isValid, sizeBytes must be positive here, so an entry without sizeBytes keeps
     * the default 0 and is invalid.
     */
    val isValid: Boolean
        get() =
            url != null &&
                url.startsWith("https://") &&
                sha256 != null &&
                sha256.length == 64 &&
                sha256.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' } &&
                sizeBytes > 0
}

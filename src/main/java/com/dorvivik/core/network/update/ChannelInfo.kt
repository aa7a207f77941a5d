package com.dorvivik.core.network.update

import com.google.gson.annotations.SerializedName

/**
 * Canal de actualización leído del JSON publicado.
 *
 * Gson puede dejar a `null` campos declarados como no nulos; por eso
 * [isValid] y [saneado] los tratan como si pudieran serlo.
 */
data class ChannelInfo(
    @SerializedName("latestVersionCode") val latestVersionCode: Long = 0L,
    @SerializedName("latestVersionName") val latestVersionName: String = "",
    @SerializedName("minSupportedVersionCode") val minSupportedVersionCode: Long = 0L,
    @SerializedName("priority") val priority: String = "optional",
    @SerializedName("releaseNotes") val releaseNotes: String? = null,
    @SerializedName("apks") val apks: Map<String, ApkInfo> = emptyMap(),
) {
    /** ¿Tiene un APK instalable? */
    fun isValid(): Boolean = (apks as Map<String, ApkInfo?>?).orEmpty().values.any { it?.isValid == true }

    /**
     * Los campos opcionales se normalizan AQUÍ UNA VEZ: el resto de la app trabaja
     * sobre un `ChannelInfo` del que puede fiarse (`latestVersionName` no es nula,
     * el mapa de APKs no lo es y solo contiene APKs válidos).
     */
    fun saneado(): ChannelInfo = copy(
        latestVersionName = (latestVersionName as String?).orEmpty(),
        priority = (priority as String?) ?: "optional",
        apks = (apks as Map<String, ApkInfo?>?).orEmpty()
            .mapNotNull { (clave, apk) -> apk?.takeIf { it.isValid }?.let { clave to it } }
            .toMap(),
    )
}

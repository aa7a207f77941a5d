package com.dorvivik.core.network.update

import com.google.gson.annotations.SerializedName

/**
 * Manifiesto remoto de actualizaciones.
 *
 * Un solo JSON cubre todos los canales; cada canal lista sus APKs por flavor.
 * Todos los campos tienen valores por defecto.
 */
data class UpdateManifest(
    @SerializedName("schemaVersion") val schemaVersion: Int = 1,
    @SerializedName("updatedAt") val updatedAt: String? = null,
    @SerializedName("channels") val channels: Map<String, ChannelInfo> = emptyMap(),
) {
    /** Sanity check: al menos un canal válido. */
    fun isValid(): Boolean =
        !channels.isNullOrEmpty() && channels.any { (_, info) -> info?.isValid() == true }

    /**
     * Saneado: descarta los canales nulos y sanea cada uno de los demás.
     */
    fun saneado(): UpdateManifest = copy(
        channels = (channels ?: emptyMap()).mapNotNull { (name, info) ->
            info?.saneado()?.let { name to it }
        }.toMap()
    )
}

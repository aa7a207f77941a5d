/*
 * Gson decodes the client configuration reply into this class by its SerializedName keys. It
 * carries both a plain expiresAt string and a structured expiry object, and nothing here
 * reconciles the two.
 */
package com.dorvivik.core.network.panel

import com.dorvivik.core.network.panel.mantenimiento.MantenimientoDto
import com.google.gson.annotations.SerializedName

data class ClientConfigResponse(
    @SerializedName("panelUrl")
    val panelUrl: String?,
    @SerializedName("upstream")
    val upstream: UpstreamConfigDto?,
    @SerializedName("expiresAt")
    val expiresAt: String?,
    @SerializedName("expiry")
    val expiry: ExpiryDto?,
    @SerializedName("maxConnections")
    val maxConnections: Int?,
    @SerializedName("status")
    val status: String?,
    /** Marca del panel. */
    @SerializedName("catalogoMarca")
    val catalogoMarca: String? = null,
    /** Mantenimientos del panel. */
    @SerializedName("mantenimientos")
    val mantenimientos: List<MantenimientoDto>? = null,
    /** Clave pública del panel. */
    @SerializedName("panelPublicKey")
    val panelPublicKey: String? = null
)

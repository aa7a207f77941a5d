package com.dorvivik.core.network.panel.accountinfo

import com.google.gson.annotations.SerializedName

/**
 * Información de la cuenta del cliente tal como la devuelve el panel.
 */
data class ClientAccountInfo(
    /** Número máximo de dispositivos/conexiones simultáneos permitidos. */
    @SerializedName("maxConnections") val maxConnections: Int?,
    /** Fecha de vencimiento reportada por el upstream. */
    @SerializedName("upstreamExpDate") val upstreamExpDate: String?,
    /** Momento de la última sincronización con el upstream. */
    @SerializedName("upstreamSyncedAt") val upstreamSyncedAt: String?,
    /** true si los datos vienen del panel upstream. */
    @SerializedName("fromUpstream") val fromUpstream: Boolean?,
    /**
     * Modo de vencimiento: `"unlimited"` | `"date"` | null.
     */
    @SerializedName("expiryMode") val expiryMode: String? = null,
    /** ISO-8601 con la fecha de vencimiento si [expiryMode] == "date". */
    @SerializedName("expiryAt") val expiryAt: String? = null,
) {
    /** Estado del vencimiento derivado de [expiryMode] y [expiryAt]. */
    fun expiry(): Expiry = expiryFrom(expiryMode, expiryAt)
}

package com.dorvivik.core.network.panel.devices

import com.google.gson.annotations.SerializedName

/**
 * Respuesta del endpoint del código de emparejamiento activo.
 */
data class ActivePairingCodeResponse(
    @SerializedName("activo")
    val activo: CodigoVivo?,

    @SerializedName("devices")
    val devices: DeviceLimits?,

    @SerializedName("codigosSinUsar")
    val codigosSinUsar: Int? = null,

    @SerializedName("limite")
    val limite: EstadoDelLimite? = null,

    // No se lee del JSON.
    @Transient
    val horaDelPanelMs: Long? = null
)

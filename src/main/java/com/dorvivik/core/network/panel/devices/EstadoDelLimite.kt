/*
 * Gson model of a limit's state, holding a blocked flag, the seconds remaining and a step value.
 */
package com.dorvivik.core.network.panel.devices

import com.google.gson.annotations.SerializedName

data class EstadoDelLimite(
    @SerializedName("bloqueado") val bloqueado: Boolean = false,
    @SerializedName("segundosRestantes") val segundosRestantes: Int = 0,
    @SerializedName("step") val step: Int = 0
)

package com.dorvivik.core.network.panel.devices

import com.google.gson.annotations.SerializedName

/**
 * Dispositivos de la cuenta: los que hay ([current]) y el máximo ([max]).
 * Un [max] de `0` o menos se trata como sin techo.
 */
data class DeviceLimits(
    @SerializedName("current") val current: Int = 0,
    @SerializedName("max") val max: Int = 0,
)

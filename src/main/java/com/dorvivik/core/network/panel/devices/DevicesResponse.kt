/*
 * Gson model of the panel's device-list reply, carrying the linked devices, their limits and the
 * server time as text.
 */
package com.dorvivik.core.network.panel.devices

import com.google.gson.annotations.SerializedName

data class DevicesResponse(
    @SerializedName("items") val items: List<Device> = emptyList(),
    @SerializedName("limits") val limits: DeviceLimits? = null,
    @SerializedName("serverTime") val serverTime: String? = null
)

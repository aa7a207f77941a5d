package com.dorvivik.core.network.weather

import com.google.gson.annotations.SerializedName

/** One place found by name: its label parts and coordinates. */
data class GeocodeResult(
    @SerializedName("name") val name: String?,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("admin1") val region: String?,
    @SerializedName("country") val country: String?,
)

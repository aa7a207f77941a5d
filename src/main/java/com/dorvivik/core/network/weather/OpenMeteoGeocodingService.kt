package com.dorvivik.core.network.weather

import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/** open-meteo's geocoding: places whose name matches the text, best first. */
interface OpenMeteoGeocodingService {

    @GET("v1/search?language=es&format=json")
    suspend fun search(
        @Query("name") name: String,
        @Query("count") count: Int = 1,
    ): GeocodeResponse

    data class GeocodeResponse(
        @SerializedName("results") val results: List<GeocodeResult>?,
    )
}

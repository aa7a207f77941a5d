/*
 * Retrofit builds the call from the fixed query plus the two coordinates, and Gson fills the
 * nested nullable classes.
 */
package com.dorvivik.core.network.weather

import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/** open-meteo's forecast: the weather now and today's sunrise and sunset (epoch seconds). */
interface OpenMeteoForecastService {

    /**
     * forecast_days=1 limits the daily block to one day, and timezone=auto places that day in the
     * coordinates' local time.
     */
    @GET("v1/forecast?current=temperature_2m,weather_code,is_day,wind_speed_10m&daily=sunrise,sunset&timeformat=unixtime&timezone=auto&forecast_days=1")
    suspend fun forecast(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
    ): ForecastResponse

    data class ForecastResponse(
        @SerializedName("current") val current: Current?,
        @SerializedName("daily") val daily: Daily?,
    )

    /**
     * weatherCode is a WMO code for WeatherCondition.fromWmoCode, and isDay arrives as an integer
     * flag, not a Boolean.
     */
    data class Current(
        @SerializedName("temperature_2m") val temperatureC: Double?,
        @SerializedName("weather_code") val weatherCode: Int?,
        @SerializedName("is_day") val isDay: Int?,
        @SerializedName("wind_speed_10m") val vientoKmh: Double?,
    )

    /**
     * sunrise and sunset are parallel lists, one entry per forecast day.
     */
    data class Daily(
        @SerializedName("sunrise") val sunrise: List<Long>?,
        @SerializedName("sunset") val sunset: List<Long>?,
    )
}

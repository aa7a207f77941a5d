/*
 * Hilt module, installed in the singleton component, that builds two Retrofit clients, one per
 * Open-Meteo host. Both share the injected OkHttpClient and Gson, and a @Named qualifier tells
 * them apart. Each client then creates its own service interface, for forecast and for geocoding.
 */
package com.dorvivik.core.network.weather

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object WeatherNetworkModule {

    @Provides
    @Named("openmeteo_forecast_retrofit")
    @Singleton
    fun provideForecastRetrofit(
        okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("openmeteo.forecast.url") ?: "https://api.open-meteo.com/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    @Provides
    @Singleton
    fun provideForecastService(
        @Named("openmeteo_forecast_retrofit") retrofit: Retrofit
    ): OpenMeteoForecastService = retrofit.create(OpenMeteoForecastService::class.java)

    @Provides
    @Named("openmeteo_geocoding_retrofit")
    @Singleton
    fun provideGeocodingRetrofit(
        okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("openmeteo.geocoding.url") ?: "https://geocoding-api.open-meteo.com/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    @Provides
    @Singleton
    fun provideGeocodingService(
        @Named("openmeteo_geocoding_retrofit") retrofit: Retrofit
    ): OpenMeteoGeocodingService = retrofit.create(OpenMeteoGeocodingService::class.java)
}

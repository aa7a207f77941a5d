package com.dorvivik.core.network.panel.devices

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

/** Cableado del cliente Retrofit de dispositivos. */
@Module
@InstallIn(SingletonComponent::class)
object DevicesNetworkModule {

    /**
     * `baseUrl` de plantilla: todos los endpoints usan URLs absolutas por `@Url`, así que
     * esta base nunca se usa para montar una URL real.
     */
    private const val DEVICES_PLACEHOLDER_BASE = "https://localhost/"

    /**
     * The name keeps this Retrofit, built on the placeholder base, apart from any other Retrofit
     * binding in the singleton graph.
     */
    @Provides
    @Named("devices_retrofit")
    @Singleton
    fun provideDevicesRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(DEVICES_PLACEHOLDER_BASE)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    /**
     * Singleton, so one proxy from create is shared by every injection.
     */
    @Provides
    @Singleton
    fun provideDevicesApiService(
        @Named("devices_retrofit") retrofit: Retrofit,
    ): DevicesApiService = retrofit.create(DevicesApiService::class.java)
}

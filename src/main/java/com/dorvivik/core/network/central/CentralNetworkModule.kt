/*
 * Provides the central backend's Retrofit instance and API service as Hilt singletons. The shared
 * OkHttpClient is wrapped by CentralPinning.clientFor, which adds its logging interceptor, and the
 * named Retrofit is then passed to provideCentralApiService.
 */
package com.dorvivik.core.network.central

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

import tunnel.TunnelHost

/**
 * Dagger module for central backend network components.
 */
@Module
@InstallIn(SingletonComponent::class)
object CentralNetworkModule {

    @Provides
    @Singleton
    @Named("central_retrofit")
    fun provideCentralRetrofit(
        okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit {
        // The base URL host comes from TunnelHost; the client gets the pin observer.
        return Retrofit.Builder()
            .baseUrl("https://${TunnelHost.host("")}/")
            .client(CentralPinning.clientFor(okHttpClient))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    @Provides
    @Singleton
    fun provideCentralApiService(
        @Named("central_retrofit") retrofit: Retrofit
    ): CentralApiService {
        // Retrofit builds a proxy whose suspend methods POST JSON to paths relative to the base
        // URL, such as resolve-panel.
        return retrofit.create(CentralApiService::class.java)
    }
}

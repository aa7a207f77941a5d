/*
 * Hilt provides a singleton Retrofit named "seguridad_retrofit", built on the injected
 * OkHttpClient and Gson, and builds SeguridadApiService from it. A call given an absolute @Url
 * ignores the base, so each request's address comes from its caller.
 */
package com.dorvivik.core.network.panel.seguridad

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

/**
 * Retrofit de seguridad con una base de relleno: cada llamada da su URL con `@Url`.
 */
@Module
@InstallIn(SingletonComponent::class)
object SeguridadNetworkModule {
    private const val PLACEHOLDER_BASE = "https://localhost/"

    /**
     * The name qualifier is what lets the next provider ask for this exact instance.
     */
    @Provides
    @Named("seguridad_retrofit")
    @Singleton
    fun provideSeguridadRetrofit(
        okHttpClient: OkHttpClient,
        gson: Gson,
    ): Retrofit =
        Retrofit
            .Builder()
            .baseUrl(PLACEHOLDER_BASE)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    @Provides
    @Singleton
    fun provideSeguridadApiService(
        @Named("seguridad_retrofit") retrofit: Retrofit,
    ): SeguridadApiService = retrofit.create(SeguridadApiService::class.java)
}

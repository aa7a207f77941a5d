package com.dorvivik.core.network.telemetry

import com.dorvivik.core.network.red.conPuertaDeRed
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Módulo Hilt que provee la API de ingesta de logs de telemetría.
 */
@Module
@InstallIn(SingletonComponent::class)
object TelemetryModule {

    /**
     * Singleton, so every ingest call shares one client and its connection pool.
     */
    @Provides
    @Singleton
    fun provideLogIngestApi(gson: Gson): LogIngestApi {
        // Cliente propio sin reintentos automáticos de conexión, detrás de la puerta de red.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .conPuertaDeRed()
            .build()

        // Retrofit rejects a base URL that does not end in "/", and relative endpoint paths
        // resolve against it.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("logs.url") ?: "https://panel.example/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        return retrofit.create(LogIngestApi::class.java)
    }
}

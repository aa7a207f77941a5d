/*
 * Hilt module that gives the door's API its own singleton Retrofit, built on the shared
 * OkHttpClient and Gson and kept apart from other Retrofit bindings by a name qualifier; the
 * service below is created from that named instance.
 */
package com.dorvivik.core.network.panel.puerta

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

/** Retrofit propio de la puerta; la URL base es un marcador porque cada ruta llega completa. */
@Module
@InstallIn(SingletonComponent::class)
object PuertaNetworkModule {

    @Provides
    @Singleton
    @Named("puerta_retrofit")
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl("https://localhost/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    /**
     * The qualifier must match the one above, or the service is not built from this Retrofit.
     */
    @Provides
    @Singleton
    fun provideApi(@Named("puerta_retrofit") retrofit: Retrofit): PuertaApiService =
        retrofit.create(PuertaApiService::class.java)
}

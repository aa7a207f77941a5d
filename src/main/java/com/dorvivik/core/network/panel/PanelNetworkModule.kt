/*
 * Provides the panel channel's Retrofit and PanelApiService as singletons: the Retrofit reuses the
 * shared OkHttpClient and Gson, and the service is created from that instance.
 */
package com.dorvivik.core.network.panel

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
 * DI del canal Activación ↔ Panel.
 */
@Module
@InstallIn(SingletonComponent::class)
object PanelNetworkModule {
    /** URL base de marcador para Retrofit. */
    private const val PANEL_PLACEHOLDER_BASE = "https://localhost/"

    /**
     * Retrofit needs a base URL to build; callers such as fetchConfig pass a full URL derived from
     * the stored panelUrl.
     */
    @Provides @Singleton @Named("panel_retrofit")
    fun providePanelRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(PANEL_PLACEHOLDER_BASE)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    /**
     * The "panel_retrofit" qualifier selects the instance built above.
     */
    @Provides @Singleton
    fun providePanelApiService(@Named("panel_retrofit") retrofit: Retrofit): PanelApiService =
        retrofit.create(PanelApiService::class.java)
}

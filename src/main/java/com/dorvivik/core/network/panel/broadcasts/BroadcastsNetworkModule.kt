package com.dorvivik.core.network.panel.broadcasts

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
 * Retrofit propio para la API de broadcasts, construido sobre el cliente
 * OkHttp inyectado.
 */
@Module
@InstallIn(SingletonComponent::class)
object BroadcastsNetworkModule {
    // Valor inerte para que el builder de Retrofit no falle.
    private const val BROADCASTS_PLACEHOLDER_BASE = "https://localhost/"

    /**
     * Named so it does not clash with other Retrofit bindings. Relative service paths would
     * resolve against the placeholder localhost base.
     */
    @Provides
    @Named("broadcasts_retrofit")
    @Singleton
    fun provideBroadcastsRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(BROADCASTS_PLACEHOLDER_BASE)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * Uses the named Retrofit, so calls share the injected OkHttp client and Gson.
     */
    @Provides
    @Singleton
    fun provideBroadcastApiService(@Named("broadcasts_retrofit") retrofit: Retrofit): BroadcastApiService =
        retrofit.create(BroadcastApiService::class.java)
}

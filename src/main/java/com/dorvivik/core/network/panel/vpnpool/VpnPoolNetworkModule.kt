/*
 * Builds a singleton Retrofit on the shared OkHttpClient and Gson, then creates
 * VpnEndpointsApiService from it for injection.
 */
package com.dorvivik.core.network.panel.vpnpool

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
object VpnPoolNetworkModule {

    private const val VPN_POOL_PLACEHOLDER_BASE = "https://localhost/"

    /**
     * The qualifier keeps this Retrofit apart from other Retrofit bindings in the graph.
     */
    @Provides
    @Named("vpnpool_retrofit")
    @Singleton
    fun provideVpnPoolRetrofit(
        okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit {
        return Retrofit.Builder()
            .baseUrl(VPN_POOL_PLACEHOLDER_BASE)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    @Provides
    @Singleton
    fun provideVpnEndpointsApiService(
        @Named("vpnpool_retrofit") retrofit: Retrofit
    ): VpnEndpointsApiService = retrofit.create(VpnEndpointsApiService::class.java)
}

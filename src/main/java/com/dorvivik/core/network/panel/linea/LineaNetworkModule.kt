/*
 * Gives Hilt one shared LineaApiService, built from the Retrofit instance named
 * broadcasts_retrofit.
 */
package com.dorvivik.core.network.panel.linea

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Named
import javax.inject.Singleton

import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object LineaNetworkModule {

    @Provides
    @Singleton
    fun provideLineaApiService(@Named("broadcasts_retrofit") retrofit: Retrofit): LineaApiService =
        retrofit.create(LineaApiService::class.java)
}

/*
 * Hilt builds the avisos HTTP client once, and every caller shares its converter settings.
 */
package com.dorvivik.core.network.panel.avisos

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Named
import javax.inject.Singleton

import retrofit2.Retrofit

/**
 * Crea el servicio de avisos sobre el Retrofit `broadcasts_retrofit`.
 */
@Module
@InstallIn(SingletonComponent::class)
object AvisosNetworkModule {

    @Provides
    @Singleton
    fun provideAvisosApiService(
        @Named("broadcasts_retrofit") retrofit: Retrofit,
    ): AvisosApiService = retrofit.create(AvisosApiService::class.java)
}

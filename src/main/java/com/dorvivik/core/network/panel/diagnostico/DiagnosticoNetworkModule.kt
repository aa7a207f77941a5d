/*
 * Gives Hilt one shared DiagnosticoApiService, built from the Retrofit instance named
 * broadcasts_retrofit.
 */
package com.dorvivik.core.network.panel.diagnostico

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Named
import javax.inject.Singleton

import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object DiagnosticoNetworkModule {

    @Provides
    @Singleton
    fun provideDiagnosticoApiService(@Named("broadcasts_retrofit") retrofit: Retrofit): DiagnosticoApiService =
        retrofit.create(DiagnosticoApiService::class.java)
}

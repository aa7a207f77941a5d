/*
 * Builds RenovacionApiService from the Retrofit instance named "broadcasts_retrofit", reusing its
 * client and converters; absolute URLs passed through @Url override that instance's base URL.
 */
package com.dorvivik.core.network.panel.renovacion

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Retrofit

// Provee el [RenovacionApiService] sobre el retrofit "broadcasts_retrofit".
@Module
@InstallIn(SingletonComponent::class)
object RenovacionNetworkModule {

    @Provides @Singleton
    fun provideRenovacionApiService(
        @Named("broadcasts_retrofit") retrofit: Retrofit,
    ): RenovacionApiService = retrofit.create(RenovacionApiService::class.java)
}

/*
 * Provides MarcaBlancaApiService as one singleton, built by Retrofit from the instance qualified
 * as broadcasts_retrofit.
 */
package com.dorvivik.core.network.panel.marca

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object MarcaBlancaNetworkModule {

    /**
     * Every injector gets the same Retrofit-generated MarcaBlancaApiService instance.
     */
    @Provides
    @Singleton
    fun provideMarcaBlancaApiService(
        @Named("broadcasts_retrofit") retrofit: Retrofit,
    ): MarcaBlancaApiService = retrofit.create(MarcaBlancaApiService::class.java)
}

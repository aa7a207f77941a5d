/*
 * Supplies a singleton TopApiService that Retrofit builds from the broadcasts_retrofit instance.
 */
package com.dorvivik.core.network.panel.top

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object TopNetworkModule {

    @Provides
    @Singleton
    fun provideTopApiService(
        @Named("broadcasts_retrofit") retrofit: Retrofit
    ): TopApiService = retrofit.create(TopApiService::class.java)
}

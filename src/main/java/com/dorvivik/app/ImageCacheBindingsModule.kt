/*
 * Hilt binding that provides ImageCacheManager as the single app-wide instance wherever ImageCache
 * is injected.
 */
package com.dorvivik.app

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import app.dranebex.ImageCache
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class ImageCacheBindingsModule {
    @Binds
    @Singleton
    abstract fun bindImageCacheController(impl: ImageCacheManager): ImageCache
}

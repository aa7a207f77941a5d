package com.dorvivik.app

import app.flow.TmdbPreloadLauncher
import app.dranebex.EpgGuideStore
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt bindings de la app: enlaza [TmdbPreloadLauncher] y [EpgGuideStore]
 * con sus implementaciones.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {

    /**
     * Both bindings are singleton-scoped, so each interface resolves to one shared instance.
     */
    @Binds
    @Singleton
    abstract fun bindTmdbPreloadLauncher(impl: TmdbPreloadScheduler): TmdbPreloadLauncher

    /**
     * Hilt binds by return type, so the method name need not match EpgGuideStore.
     */
    @Binds
    @Singleton
    abstract fun bindPrecargaDeImagenes(impl: CacheProvider): EpgGuideStore
}

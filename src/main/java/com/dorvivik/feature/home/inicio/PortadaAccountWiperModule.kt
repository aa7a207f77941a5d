/*
 * Adds PortadaCacheWiper to the singleton-wide set of AccountWiper bindings that Hilt injects.
 */
package com.dorvivik.feature.home.inicio

import wipers.AccountWiper
import app.schedule.PortadaCacheWiper
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

/**
 * Registra el [app.schedule.PortadaCacheWiper] en el multi-binding de
 * [AccountWiper].
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class PortadaAccountWiperModule {

    @Binds
    @IntoSet
    abstract fun bindPortadaAccountWiper(impl: PortadaCacheWiper): AccountWiper
}

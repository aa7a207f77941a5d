/*
 * Adds LiveTvPrefsWiper to the singleton-wide set of AccountWiper bindings that Hilt injects.
 */
package com.dorvivik.feature.epg

import wipers.AccountWiper
import app.livetv.LiveTvPrefsWiper
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

/**
 * Registra el [app.livetv.LiveTvPrefsWiper] en el multi-binding de
 * [AccountWiper].
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class LiveTvAccountWiperModule {

    @Binds
    @IntoSet
    abstract fun bindLiveTvAccountWiper(impl: LiveTvPrefsWiper): AccountWiper
}

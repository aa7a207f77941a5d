/*
 * Registers TopAccountWiper in Hilt's singleton graph as one more AccountWiper.
 */
package com.dorvivik.core.network.panel.top

import wipers.AccountWiper
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

@Module
@InstallIn(SingletonComponent::class)
abstract class TopAccountWiperModule {

    /**
     * IntoSet adds it to the injected Set<AccountWiper> alongside the other bindings.
     */
    @Binds
    @IntoSet
    abstract fun bindTop(impl: TopAccountWiper): AccountWiper
}

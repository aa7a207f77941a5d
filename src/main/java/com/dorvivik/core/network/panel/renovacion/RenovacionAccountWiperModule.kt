/*
 * Registers RenovacionAccountWiper with Hilt at singleton scope, so the renewal data wipe joins
 * the injected Set<AccountWiper>.
 */
package com.dorvivik.core.network.panel.renovacion

import wipers.AccountWiper
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

// Aporta el [RenovacionAccountWiper] al multibinding «AccountWiper».
@Module
@InstallIn(SingletonComponent::class)
abstract class RenovacionAccountWiperModule {
    @Binds @IntoSet
    abstract fun bindRenovacion(impl: RenovacionAccountWiper): AccountWiper
}

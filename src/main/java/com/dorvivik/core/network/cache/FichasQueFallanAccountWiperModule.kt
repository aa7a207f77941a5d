/*
 * Adds FichasQueFallanAccountWiper as one element of the singleton-scoped Set<AccountWiper> that
 * Hilt builds.
 */
package com.dorvivik.core.network.cache

import wipers.AccountWiper
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

/**
 * Registra [FichasQueFallanAccountWiper] en el multibinding de [AccountWiper].
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class FichasQueFallanAccountWiperModule {
    /**
     * Abstract with no body: Dagger binds the parameter type to the return type.
     */
    @Binds
    @IntoSet
    abstract fun bindFichasQueFallan(impl: FichasQueFallanAccountWiper): AccountWiper
}

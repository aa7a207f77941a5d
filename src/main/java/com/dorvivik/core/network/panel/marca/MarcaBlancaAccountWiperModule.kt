/*
 * Registers MarcaBlancaAccountWiper as one AccountWiper in the singleton-scoped set that Hilt
 * builds from all such bindings.
 */
package com.dorvivik.core.network.panel.marca

import wipers.AccountWiper
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

@Module
@InstallIn(SingletonComponent::class)
abstract class MarcaBlancaAccountWiperModule {
    @Binds
    @IntoSet
    abstract fun bindMarcaBlanca(impl: MarcaBlancaAccountWiper): AccountWiper
}

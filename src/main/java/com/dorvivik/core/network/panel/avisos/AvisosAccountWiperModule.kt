/*
 * Adds three wipers to the set of AccountWiper in the singleton component, so anything that
 * injects that set also clears avisos, copias and mantenimientos data.
 */
package com.dorvivik.core.network.panel.avisos

import wipers.AccountWiper

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

@Module
@InstallIn(SingletonComponent::class)
abstract class AvisosAccountWiperModule {
    @Binds @IntoSet abstract fun bindAvisos(impl: AvisosAccountWiper): AccountWiper

    @Binds @IntoSet abstract fun bindCopias(impl: CopiasAccountWiper): AccountWiper

    @Binds @IntoSet abstract fun bindMantenimientos(impl: MantenimientosAccountWiper): AccountWiper
}

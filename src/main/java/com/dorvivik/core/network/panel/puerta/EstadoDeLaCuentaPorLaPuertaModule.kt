/*
 * Makes the door's account-state listener injectable anywhere in the app-wide Hilt component,
 * resolving it to the panel configuration repository.
 */
package com.dorvivik.core.network.panel.puerta

import com.dorvivik.core.network.panel.PanelConfigRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Enlaza [EstadoDeLaCuentaPorLaPuerta] con [PanelConfigRepository]. */
@Module
@InstallIn(SingletonComponent::class)
abstract class EstadoDeLaCuentaPorLaPuertaModule {

    /**
     * Dagger writes no body here; PanelConfigRepository must implement the interface and be
     * injectable itself.
     */
    @Binds
    abstract fun bind(impl: PanelConfigRepository): EstadoDeLaCuentaPorLaPuerta
}

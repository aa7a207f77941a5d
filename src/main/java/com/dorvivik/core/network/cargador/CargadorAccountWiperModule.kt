/*
 * Hilt module, installed in the singleton component, that adds CargadorAccountWiper to the
 * multibound set of AccountWiper, so a wipe over that set also calls its olvidarLosTitulos step.
 */
package com.dorvivik.core.network.cargador

import wipers.AccountWiper
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

/** Aporta el [CargadorAccountWiper] al conjunto de [AccountWiper]. */
@Module
@InstallIn(SingletonComponent::class)
abstract class CargadorAccountWiperModule {
    /**
     * IntoSet adds this binding alongside any other AccountWiper contributions instead of being
     * the only one; without it the wiper is left out of the set.
     */
    @Binds @IntoSet abstract fun bindCargador(impl: CargadorAccountWiper): AccountWiper
}

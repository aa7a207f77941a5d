/*
 * Adds NovedadesAccountWiper to the singleton-scoped multibound set of AccountWiper, so whatever
 * injects that set also gets this wiper.
 */
package com.dorvivik.core.network.cache

import wipers.AccountWiper
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

/**
 * Registra [NovedadesAccountWiper] en el set multibound de wipers.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class NovedadesAccountWiperModule {

  @Binds
  @IntoSet
  abstract fun bindNovedadesAccountWiper(impl: NovedadesAccountWiper): AccountWiper
}

/*
 * Hilt module that adds PlayerPrefsWiper to the singleton-scoped set of AccountWiper bindings, so
 * anything that injects that set also receives it.
 */
package com.dorvivik.feature.player

import wipers.AccountWiper
import app.player.PlayerPrefsWiper
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

@Module
@InstallIn(SingletonComponent::class)
abstract class PlayerAccountWiperModule {
  @Binds
  @IntoSet
  abstract fun bindPlayerAccountWiper(impl: PlayerPrefsWiper): AccountWiper
}

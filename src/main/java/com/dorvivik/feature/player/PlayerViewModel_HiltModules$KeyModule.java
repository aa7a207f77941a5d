package com.dorvivik.feature.player;

import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Adds PlayerViewModel to the key set that marks which ViewModels Hilt may create.
 */
@dagger.Module
@InstallIn({ActivityRetainedComponent.class})
public final class PlayerViewModel_HiltModules$KeyModule {
  private PlayerViewModel_HiltModules$KeyModule() {
  }

  @Provides
  @IntoMap
  @HiltViewModelMap.KeySet
  @LazyClassKey(PlayerViewModel.class)
  public static boolean provide() {
    // Only the key's presence matters. The boolean value is never read.
    return true;
  }
}

package com.dorvivik.feature.epg;

import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Adds LiveTvViewModel to the key set that marks which ViewModels Hilt may create.
 */
@dagger.Module
@InstallIn({ActivityRetainedComponent.class})
public final class LiveTvViewModel_HiltModules$KeyModule {
  private LiveTvViewModel_HiltModules$KeyModule() {
  }

  @Provides
  @IntoMap
  @HiltViewModelMap.KeySet
  @LazyClassKey(LiveTvViewModel.class)
  public static boolean provide() {
    // Only the key's presence matters. The boolean value is never read.
    return true;
  }
}

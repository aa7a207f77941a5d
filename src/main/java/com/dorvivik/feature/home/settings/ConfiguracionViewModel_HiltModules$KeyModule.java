package com.dorvivik.feature.home.settings;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Lists ConfiguracionViewModel in Hilt's key set so the Hilt factory creates it.
 */
@Module
@InstallIn({ActivityRetainedComponent.class})
public final class ConfiguracionViewModel_HiltModules$KeyModule {
  private ConfiguracionViewModel_HiltModules$KeyModule() {}

  @Provides
  @IntoMap
  @LazyClassKey(ConfiguracionViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    // Only the key is looked up; the boolean value is a placeholder.
    return true;
  }
}

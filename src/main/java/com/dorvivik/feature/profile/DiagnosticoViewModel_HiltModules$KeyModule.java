package com.dorvivik.feature.profile;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Lists DiagnosticoViewModel in Hilt's key set so the Hilt factory creates it.
 */
@Module
@InstallIn({ActivityRetainedComponent.class})
public final class DiagnosticoViewModel_HiltModules$KeyModule {
  private DiagnosticoViewModel_HiltModules$KeyModule() {}

  @Provides
  @IntoMap
  @LazyClassKey(DiagnosticoViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    // Only the key is looked up; the boolean value is a placeholder.
    return true;
  }
}

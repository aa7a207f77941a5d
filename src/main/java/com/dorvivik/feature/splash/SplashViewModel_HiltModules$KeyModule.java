/*
 * Contributes SplashViewModel's class to Hilt's view-model key set in ActivityRetainedComponent.
 * This marks it as a view model that Hilt's factory is allowed to create.
 */
package com.dorvivik.feature.splash;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@Module
@InstallIn({ActivityRetainedComponent.class})
public final class SplashViewModel_HiltModules$KeyModule {
  private SplashViewModel_HiltModules$KeyModule() {}

  @Provides
  @IntoMap
  @LazyClassKey(SplashViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    // The class key is what places it in the set.
    return true;
  }
}

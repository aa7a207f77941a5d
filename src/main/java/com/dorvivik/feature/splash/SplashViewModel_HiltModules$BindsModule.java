/*
 * Registers SplashViewModel in Hilt's view-model map for ViewModelComponent, under a lazy class
 * key, so Hilt's factory can construct it with injected dependencies.
 */
package com.dorvivik.feature.splash;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@Module
@InstallIn({ViewModelComponent.class})
public abstract class SplashViewModel_HiltModules$BindsModule {
  // The private constructor keeps the module from being subclassed, because Dagger uses only its
  // binding.
  private SplashViewModel_HiltModules$BindsModule() {}

  @LazyClassKey(SplashViewModel.class)
  @Binds
  @IntoMap
  @HiltViewModelMap
  public abstract ViewModel binds(SplashViewModel vm);
}

package com.dorvivik.feature.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Puts PlayerViewModel into the ViewModel map of ViewModelComponent. The lazy class key avoids
 * loading the class until the map is read.
 */
@dagger.Module
@InstallIn({ViewModelComponent.class})
public abstract class PlayerViewModel_HiltModules$BindsModule {
  // Never instantiated. The module only declares bindings.
  private PlayerViewModel_HiltModules$BindsModule() {
  }

  @Binds
  @IntoMap
  @HiltViewModelMap
  @LazyClassKey(PlayerViewModel.class)
  public abstract ViewModel binds(PlayerViewModel vm);
}

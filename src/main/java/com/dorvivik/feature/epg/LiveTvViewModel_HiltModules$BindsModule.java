package com.dorvivik.feature.epg;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Puts LiveTvViewModel into the ViewModel map of ViewModelComponent. The lazy class key avoids
 * loading the class until the map is read.
 */
@dagger.Module
@InstallIn({ViewModelComponent.class})
public abstract class LiveTvViewModel_HiltModules$BindsModule {
  // Never instantiated. The module only declares bindings.
  private LiveTvViewModel_HiltModules$BindsModule() {
  }

  @Binds
  @IntoMap
  @HiltViewModelMap
  @LazyClassKey(LiveTvViewModel.class)
  public abstract ViewModel binds(LiveTvViewModel vm);
}

/*
 * Puts SearchViewModel into Hilt's view-model map in ViewModelComponent, with a lazy class key, so
 * Hilt's view-model factory can build it with its injected dependencies.
 */
package com.dorvivik.feature.search;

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
public abstract class SearchViewModel_HiltModules$BindsModule {
  // A private constructor stops the module from being subclassed, because Dagger only reads the
  // abstract binding.
  private SearchViewModel_HiltModules$BindsModule() {}

  @LazyClassKey(SearchViewModel.class)
  @Binds
  @IntoMap
  @HiltViewModelMap
  public abstract ViewModel binds(SearchViewModel vm);
}

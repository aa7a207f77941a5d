/*
 * Adds SearchViewModel's class to Hilt's view-model key set in ActivityRetainedComponent. This
 * marks it as a Hilt-injected view model that the Hilt factory will create.
 */
package com.dorvivik.feature.search;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@Module
@InstallIn({ActivityRetainedComponent.class})
public final class SearchViewModel_HiltModules$KeyModule {
  private SearchViewModel_HiltModules$KeyModule() {}

  @Provides
  @IntoMap
  @LazyClassKey(SearchViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    // Only the class key puts the class in the set.
    return true;
  }
}

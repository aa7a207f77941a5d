/*
 * Puts UpdateViewModel's class in Hilt's view-model key set for ActivityRetainedComponent. Without
 * this entry, the Hilt factory used by UpdateScreen would not create it.
 */
package com.dorvivik.feature.update;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@Module
@InstallIn({ActivityRetainedComponent.class})
public final class UpdateViewModel_HiltModules$KeyModule {
  private UpdateViewModel_HiltModules$KeyModule() {}

  @Provides
  @IntoMap
  @LazyClassKey(UpdateViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    // Only the class key marks membership in the set.
    return true;
  }
}

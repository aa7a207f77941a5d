/*
 * Adds UpdateCheckViewModel's class to Hilt's view-model key set in ActivityRetainedComponent.
 * This marks it as Hilt-injected, so the Hilt factory will create it.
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
public final class UpdateCheckViewModel_HiltModules$KeyModule {
  private UpdateCheckViewModel_HiltModules$KeyModule() {}

  @Provides
  @IntoMap
  @LazyClassKey(UpdateCheckViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    // Only the class key counts toward set membership.
    return true;
  }
}

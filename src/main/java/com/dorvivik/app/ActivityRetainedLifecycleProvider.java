/*
 * Provider that forwards each get() to Hilt's lifecycle-module factory; it caches nothing itself,
 * so the single-instance behaviour comes from the DoubleCheck wrapper in
 * ActivityRetainedComponentImpl.
 */
package com.dorvivik.app;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.internal.Provider;

public final class ActivityRetainedLifecycleProvider implements Provider<ActivityRetainedLifecycle> {

    @Override
    public ActivityRetainedLifecycle get() {
        return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
    }
}

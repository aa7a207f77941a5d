/*
 * Retained-scope component that keeps the application component, exposes one lazily created
 * ActivityRetainedLifecycle, and starts each activity component's builder with itself and the
 * application component as parents.
 */
package com.dorvivik.app;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {

    public final Provider<ActivityRetainedLifecycle> lifecycleProvider;
    public final ActivityRetainedComponentImpl activityRetainedCImpl = this;
    public final HiltAppComponent singletonImpl;

    public ActivityRetainedComponentImpl(HiltAppComponent applicationComponent) {
        this.singletonImpl = applicationComponent;
        // DoubleCheck caches the first result, so every getActivityRetainedLifecycle call on this
        // component returns the same lifecycle object.
        this.lifecycleProvider = DoubleCheck.provider(new ActivityRetainedLifecycleProvider());
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return this.lifecycleProvider.get();
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        // A new builder is made per call, but every activity component built from it shares this
        // retained instance.
        return new ActivityComponentBuilderImpl(this.singletonImpl, this.activityRetainedCImpl);
    }
}

/*
 * Takes the one activity a component needs, then creates the activity component from the app-wide
 * and retained components it was built with; activity(...) must be called before build().
 */
package com.dorvivik.app;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.Preconditions;

/** Builds the activity component under the retained one. */
public final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {
  /**
   * Parent components, passed unchanged to every component this builder creates.
   */
  public final HiltAppComponent singletonImpl;
  public final ActivityRetainedComponentImpl activityRetainedImpl;
  public Activity activity;

  public ActivityComponentBuilderImpl(HiltAppComponent singletonImpl, ActivityRetainedComponentImpl activityRetainedImpl) {
    this.singletonImpl = singletonImpl;
    this.activityRetainedImpl = activityRetainedImpl;
  }

  @Override
  public ActivityComponentBuilder activity(Activity activity) {
    // checkNotNull throws at once on null, so build() never sees an activity that was set to null.
    this.activity = Preconditions.checkNotNull(activity);
    return this;
  }

  @Override
  public ActivityComponent build() {
    // Throws if activity(...) was never called; the activity only gates building, since the new
    // component receives just the two parents.
    Preconditions.checkBuilderRequirement(activity, Activity.class);
    return new ActivityComponentImpl(singletonImpl, activityRetainedImpl);
  }
}

/*
 * Holds the three parent components given at construction and a fragment set through fragment(),
 * then build() turns them into a fragment component, so fragment() must be called before build().
 */
package com.dorvivik.app;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.internal.Preconditions;

/** Builds a fragment component under the activity component. */
public final class FragmentComponentBuilderImpl implements FragmentComponentBuilderBase {
  public final HiltAppComponent singletonImpl;
  public final ActivityRetainedComponentImpl activityRetainedImpl;
  public final ActivityComponentImpl activityImpl;
  public Fragment fragment;

  public FragmentComponentBuilderImpl(HiltAppComponent singletonImpl, ActivityRetainedComponentImpl activityRetainedImpl, ActivityComponentImpl activityImpl) {
    this.singletonImpl = singletonImpl;
    this.activityRetainedImpl = activityRetainedImpl;
    this.activityImpl = activityImpl;
  }

  @Override
  public FragmentComponentBuilder fragment(Fragment fragment) {
    // Null is refused here, so a missing fragment fails at this call rather than later.
    this.fragment = Preconditions.checkNotNull(fragment);
    return this;
  }

  @Override
  public FragmentComponent build() {
    // Fails when fragment() was never called; the new component receives only the three parent
    // components.
    Preconditions.checkBuilderRequirement(fragment, Fragment.class);
    return new ViewWithFragmentComponentImpl(singletonImpl, activityRetainedImpl, activityImpl);
  }
}

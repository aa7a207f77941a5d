/*
 * Declares the activity-level Hilt component: besides being the activity component, it serves as
 * the entry point for default view-model factories, the view-model factory creator, and the
 * fragment and view component builders.
 */
package com.dorvivik.app;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/** Activity-scoped component: injects MainActivity and gives out its view-model factories. */
public abstract class ActivityComponentBase implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
  /**
   * Fills the injected members of the given MainActivity from this component.
   */
  public abstract void injectMainActivity(MainActivity mainActivity);
}

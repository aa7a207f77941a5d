/*
 * Abstract base merging Hilt's fragment component with the fragment view-model entry point and the
 * view-with-fragment builder entry point; subclasses such as ViewWithFragmentComponentImpl
 * implement those methods.
 */
package com.dorvivik.app;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class FragmentComponentBase implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
}

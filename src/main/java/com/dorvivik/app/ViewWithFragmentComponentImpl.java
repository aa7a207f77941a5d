/*
 * Fragment-level component that hands view-model factory creation to its activity component and
 * adapts a plain view builder into a view-with-fragment builder.
 */
package com.dorvivik.app;

import android.view.View;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public final class ViewWithFragmentComponentImpl extends FragmentComponentBase {
    public final ActivityComponentImpl activityImpl;

    public ViewWithFragmentComponentImpl(HiltAppComponent applicationComponent, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityComponentImpl activityComponentImpl) {
        this.activityImpl = activityComponentImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Delegating means fragments use the same key map and view-model builder arrangement as
        // the activity, and a new factory is built on each call.
        return this.activityImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
        // Each call creates one view builder that the returned adapter captures. view() forwards
        // to view_2 and returns the adapter itself so calls can chain, and build() returns what
        // build_2 produces.
        final ViewComponentBuilderImpl builder = new ViewComponentBuilderImpl();
        return new ViewWithFragmentComponentBuilderEntry() {
            @Override
            public ViewWithFragmentComponentBuilder view(View view) {
                builder.view_2(view);
                return this;
            }

            @Override
            public ViewWithFragmentComponent build() {
                return builder.build_2();
            }
        };
    }
}

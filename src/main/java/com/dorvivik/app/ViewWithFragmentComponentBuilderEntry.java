/*
 * Gives Hilt's ViewWithFragmentComponentBuilder a name in this package, adding no methods.
 */
package com.dorvivik.app;

import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;

public interface ViewWithFragmentComponentBuilderEntry
    extends ViewWithFragmentComponentBuilder {}

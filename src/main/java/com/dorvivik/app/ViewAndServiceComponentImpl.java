/*
 * One final class acts as the service, view and view-with-fragment component at once; since it has
 * no members, none of those interfaces require any method.
 */
package com.dorvivik.app;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

public final class ViewAndServiceComponentImpl implements ServiceComponent, GeneratedComponent, ViewComponent, ViewWithFragmentComponent {
}

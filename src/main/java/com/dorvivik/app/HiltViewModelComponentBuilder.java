/*
 * Gives Hilt's ViewModelComponentBuilder a name in this package, adding no methods.
 */
package com.dorvivik.app;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

public interface HiltViewModelComponentBuilder extends ViewModelComponentBuilder {}

/*
 * Marker interface adding no methods to ViewComponentBuilder.
 */
package com.dorvivik.app;

import dagger.hilt.android.internal.builders.ViewComponentBuilder;

public interface ViewComponentBuilderBase extends ViewComponentBuilder {
}

/*
 * Marker interface adding nothing to FragmentComponentBuilder.
 */
package com.dorvivik.app;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;

public interface FragmentComponentBuilderBase extends FragmentComponentBuilder {
}

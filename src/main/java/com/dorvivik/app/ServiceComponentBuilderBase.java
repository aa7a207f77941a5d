/*
 * Marker interface that declares nothing beyond ServiceComponentBuilder.
 */
package com.dorvivik.app;

import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

public interface ServiceComponentBuilderBase extends ServiceComponentBuilder {
}

/*
 * Supplies SalidaDeActualizaciones objects, which need only the application Context. Both
 * UpdateDownloader and UpdateRepository take one as a dependency, so it sits at the root of the
 * update networking graph.
 */
package com.dorvivik.core.network.update;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class SalidaDeActualizaciones_Factory implements Factory<SalidaDeActualizaciones> {
  private final Provider<Context> contextProvider;

  private SalidaDeActualizaciones_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SalidaDeActualizaciones get() {
    // Builds a new object on every call; the singleton scope shown above is applied outside this
    // factory.
    return newInstance(contextProvider.get());
  }

  public static SalidaDeActualizaciones_Factory create(Provider<Context> contextProvider) {
    return new SalidaDeActualizaciones_Factory(contextProvider);
  }

  public static SalidaDeActualizaciones newInstance(Context context) {
    return new SalidaDeActualizaciones(context);
  }
}

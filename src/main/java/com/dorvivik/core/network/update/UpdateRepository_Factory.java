/*
 * Supplies UpdateRepository objects from the application Context and a SalidaDeActualizaciones. It
 * has the same dependency shape as UpdateDownloader_Factory, so both receive a
 * SalidaDeActualizaciones from the same binding.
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
public final class UpdateRepository_Factory implements Factory<UpdateRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SalidaDeActualizaciones> salidaProvider;

  private UpdateRepository_Factory(Provider<Context> contextProvider,
      Provider<SalidaDeActualizaciones> salidaProvider) {
    this.contextProvider = contextProvider;
    this.salidaProvider = salidaProvider;
  }

  @Override
  public UpdateRepository get() {
    // Reads the Context and salida providers in constructor order and returns a newly constructed
    // repository each time, without caching anything itself.
    return newInstance(contextProvider.get(), salidaProvider.get());
  }

  public static UpdateRepository_Factory create(Provider<Context> contextProvider,
      Provider<SalidaDeActualizaciones> salidaProvider) {
    return new UpdateRepository_Factory(contextProvider, salidaProvider);
  }

  public static UpdateRepository newInstance(Context context, SalidaDeActualizaciones salida) {
    return new UpdateRepository(context, salida);
  }
}

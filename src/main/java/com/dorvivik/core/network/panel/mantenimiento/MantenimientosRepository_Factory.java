/*
 * Supplies MantenimientosRepository instances to Dagger. The graph calls create once with
 * providers for the application Context and for Gson. Each get then pulls one value from each
 * provider and passes them to newInstance, which calls the constructor.
 */
package com.dorvivik.core.network.panel.mantenimiento;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MantenimientosRepository_Factory implements Factory<MantenimientosRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private MantenimientosRepository_Factory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public MantenimientosRepository get() {
    // This factory keeps no instance of its own, so every call resolves both providers again and
    // constructs a new repository.
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static MantenimientosRepository_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new MantenimientosRepository_Factory(contextProvider, gsonProvider);
  }

  /**
   * The method is static, so code that already holds a Context and a Gson can build a repository
   * without going through providers.
   */
  public static MantenimientosRepository newInstance(Context context, Gson gson) {
    return new MantenimientosRepository(context, gson);
  }
}

/*
 * Builds BroadcastRepository from six dependencies: an application Context, the broadcast API
 * service, a SecureStore, Gson, a MarcaDelCatalogo and the MantenimientosRepository. The factory
 * keeps one provider per dependency and resolves all six each time get() is called. It then hands
 * them by position to the constructor through newInstance(). The Singleton scope is recorded only
 * in metadata; this class never caches a repository.
 */
package com.dorvivik.core.network.panel.broadcasts;

import android.content.Context;

import app.devicekey.SecureStore;

import com.dorvivik.core.network.cache.MarcaDelCatalogo;
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository;
import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class BroadcastRepository_Factory implements Factory<BroadcastRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<BroadcastApiService> apiServiceProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<MarcaDelCatalogo> marcaDelCatalogoProvider;

  private final Provider<MantenimientosRepository> mantenimientosProvider;

  private BroadcastRepository_Factory(Provider<Context> contextProvider,
      Provider<BroadcastApiService> apiServiceProvider,
      Provider<SecureStore> secureStoreProvider, Provider<Gson> gsonProvider,
      Provider<MarcaDelCatalogo> marcaDelCatalogoProvider,
      Provider<MantenimientosRepository> mantenimientosProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.gsonProvider = gsonProvider;
    this.marcaDelCatalogoProvider = marcaDelCatalogoProvider;
    this.mantenimientosProvider = mantenimientosProvider;
  }

  @Override
  public BroadcastRepository get() {
    // Providers are invoked left to right, so Context is resolved first and
    // MantenimientosRepository last. A failure in any provider aborts construction before the
    // repository exists.
    return newInstance(contextProvider.get(), apiServiceProvider.get(), secureStoreProvider.get(), gsonProvider.get(), marcaDelCatalogoProvider.get(), mantenimientosProvider.get());
  }

  public static BroadcastRepository_Factory create(Provider<Context> contextProvider,
      Provider<BroadcastApiService> apiServiceProvider,
      Provider<SecureStore> secureStoreProvider, Provider<Gson> gsonProvider,
      Provider<MarcaDelCatalogo> marcaDelCatalogoProvider,
      Provider<MantenimientosRepository> mantenimientosProvider) {
    // Stores the six providers without calling any of them, so building the factory resolves no
    // dependency until get() is used.
    return new BroadcastRepository_Factory(contextProvider, apiServiceProvider, secureStoreProvider, gsonProvider, marcaDelCatalogoProvider, mantenimientosProvider);
  }

  public static BroadcastRepository newInstance(Context context, BroadcastApiService apiService,
      SecureStore secureStore, Gson gson, MarcaDelCatalogo marcaDelCatalogo,
      MantenimientosRepository mantenimientos) {
    // The parameter order here must match BroadcastRepository's constructor exactly, because get()
    // passes its resolved values positionally through this method.
    return new BroadcastRepository(context, apiService, secureStore, gson, marcaDelCatalogo, mantenimientos);
  }
}

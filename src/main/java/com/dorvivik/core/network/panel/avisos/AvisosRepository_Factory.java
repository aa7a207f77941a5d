/*
 * Assembles AvisosRepository from seven dependencies: an application Context, the avisos API
 * service, a SecureStore, Gson, the MantenimientosRepository, an EventQueue and a DeviceIdentity.
 * Each dependency sits behind its own provider, and get() resolves all of them on every call
 * before invoking the constructor. The recorded Singleton scope is not enforced here, so reuse of
 * one repository relies on the component that wraps this factory.
 */
package com.dorvivik.core.network.panel.avisos;

import android.content.Context;

import app.devicekey.DeviceIdentity;
import app.devicekey.SecureStore;

import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository;
import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.telemetry.EventQueue;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AvisosRepository_Factory implements Factory<AvisosRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<AvisosApiService> apiProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<MantenimientosRepository> mantenimientosRepoProvider;

  /**
   * Provider for the EventQueue passed to the repository as its sixth constructor argument,
   * colaDeRegistro.
   */
  private final Provider<EventQueue> colaDeRegistroProvider;

  private final Provider<DeviceIdentity> identidadProvider;

  private AvisosRepository_Factory(Provider<Context> contextProvider,
      Provider<AvisosApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<Gson> gsonProvider, Provider<MantenimientosRepository> mantenimientosRepoProvider,
      Provider<EventQueue> colaDeRegistroProvider,
      Provider<DeviceIdentity> identidadProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.gsonProvider = gsonProvider;
    this.mantenimientosRepoProvider = mantenimientosRepoProvider;
    this.colaDeRegistroProvider = colaDeRegistroProvider;
    this.identidadProvider = identidadProvider;
  }

  @Override
  public AvisosRepository get() {
    // The seven providers are called left to right in constructor order. If any provider throws,
    // the repository is never created. If AvisosRepository's constructor changes, the argument
    // lists in get(), create() and newInstance() must all change together.
    return newInstance(contextProvider.get(), apiProvider.get(), secureStoreProvider.get(), gsonProvider.get(), mantenimientosRepoProvider.get(), colaDeRegistroProvider.get(), identidadProvider.get());
  }

  public static AvisosRepository_Factory create(Provider<Context> contextProvider,
      Provider<AvisosApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<Gson> gsonProvider, Provider<MantenimientosRepository> mantenimientosRepoProvider,
      Provider<EventQueue> colaDeRegistroProvider,
      Provider<DeviceIdentity> identidadProvider) {
    return new AvisosRepository_Factory(contextProvider, apiProvider, secureStoreProvider, gsonProvider, mantenimientosRepoProvider, colaDeRegistroProvider, identidadProvider);
  }

  public static AvisosRepository newInstance(Context context, AvisosApiService api,
      SecureStore secureStore, Gson gson, MantenimientosRepository mantenimientosRepo,
      EventQueue colaDeRegistro, DeviceIdentity identidad) {
    // Direct construction path that skips the providers, for callers that already hold every
    // dependency.
    return new AvisosRepository(context, api, secureStore, gson, mantenimientosRepo, colaDeRegistro, identidad);
  }
}

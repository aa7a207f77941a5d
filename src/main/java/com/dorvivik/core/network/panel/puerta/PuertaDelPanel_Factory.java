/*
 * Assembles PuertaDelPanel for Dagger from ten dependencies, among them PuertaApiService, secure
 * storage, device identity, key attestation, Gson, an event queue and RutasDelPanel. create stores
 * one provider per dependency. get resolves eight of them at once but wraps the providers for
 * AvisosRepository and EstadoDeLaCuentaPorLaPuerta in Lazy handles, so those two are built only
 * when the panel first asks for them. newInstance forwards everything to the constructor in
 * declaration order.
 */
package com.dorvivik.core.network.panel.puerta;

import android.content.Context;

import app.devicekey.DeviceIdentity;
import app.devicekey.KeyAttestation;
import app.devicekey.SecureStore;

import com.dorvivik.core.network.panel.RutasDelPanel;
import com.dorvivik.core.network.panel.avisos.AvisosRepository;
import com.google.gson.Gson;

import dagger.Lazy;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.telemetry.EventQueue;

/**
 * Hilt's ApplicationContext qualifier applies to the Context parameter. The singleton scope marks
 * the binding as created once per component.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class PuertaDelPanel_Factory implements Factory<PuertaDelPanel> {
  private final Provider<Context> contextProvider;

  private final Provider<PuertaApiService> apiProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<DeviceIdentity> identidadProvider;

  private final Provider<KeyAttestation> atestacionProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Kept as a provider, not resolved here, so that get can defer it behind a Lazy handle. The same
   * holds for the account-state provider below.
   */
  private final Provider<AvisosRepository> avisosProvider;

  private final Provider<EventQueue> colaProvider;

  private final Provider<EstadoDeLaCuentaPorLaPuerta> estadoDeLaCuentaProvider;

  private final Provider<RutasDelPanel> rutasProvider;

  private PuertaDelPanel_Factory(Provider<Context> contextProvider,
      Provider<PuertaApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<DeviceIdentity> identidadProvider, Provider<KeyAttestation> atestacionProvider,
      Provider<Gson> gsonProvider, Provider<AvisosRepository> avisosProvider,
      Provider<EventQueue> colaProvider,
      Provider<EstadoDeLaCuentaPorLaPuerta> estadoDeLaCuentaProvider,
      Provider<RutasDelPanel> rutasProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.identidadProvider = identidadProvider;
    this.atestacionProvider = atestacionProvider;
    this.gsonProvider = gsonProvider;
    this.avisosProvider = avisosProvider;
    this.colaProvider = colaProvider;
    this.estadoDeLaCuentaProvider = estadoDeLaCuentaProvider;
    this.rutasProvider = rutasProvider;
  }

  @Override
  public PuertaDelPanel get() {
    // DoubleCheck.lazy returns a Lazy that calls its provider at most once, on the first get, and
    // returns that same instance afterwards. PuertaDelPanel can therefore be constructed without
    // first building AvisosRepository or EstadoDeLaCuentaPorLaPuerta.
    return newInstance(contextProvider.get(), apiProvider.get(), secureStoreProvider.get(), identidadProvider.get(), atestacionProvider.get(), gsonProvider.get(), DoubleCheck.lazy(avisosProvider), colaProvider.get(), DoubleCheck.lazy(estadoDeLaCuentaProvider), rutasProvider.get());
  }

  public static PuertaDelPanel_Factory create(Provider<Context> contextProvider,
      Provider<PuertaApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<DeviceIdentity> identidadProvider, Provider<KeyAttestation> atestacionProvider,
      Provider<Gson> gsonProvider, Provider<AvisosRepository> avisosProvider,
      Provider<EventQueue> colaProvider,
      Provider<EstadoDeLaCuentaPorLaPuerta> estadoDeLaCuentaProvider,
      Provider<RutasDelPanel> rutasProvider) {
    return new PuertaDelPanel_Factory(contextProvider, apiProvider, secureStoreProvider, identidadProvider, atestacionProvider, gsonProvider, avisosProvider, colaProvider, estadoDeLaCuentaProvider, rutasProvider);
  }

  /**
   * The two deferred dependencies are taken as Lazy, so a caller using this method directly must
   * wrap them itself, for example with DoubleCheck.lazy over a provider.
   */
  public static PuertaDelPanel newInstance(Context context, PuertaApiService api,
      SecureStore secureStore, DeviceIdentity identity, KeyAttestation attestation, Gson gson,
      Lazy<AvisosRepository> avisos, EventQueue eventQueue,
      Lazy<EstadoDeLaCuentaPorLaPuerta> estadoDeLaCuenta, RutasDelPanel rutasDelPanel) {
    return new PuertaDelPanel(context, api, secureStore, identity, attestation, gson, avisos, eventQueue, estadoDeLaCuenta, rutasDelPanel);
  }
}

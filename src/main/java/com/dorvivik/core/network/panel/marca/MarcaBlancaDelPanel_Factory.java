/*
 * Constructs MarcaBlancaDelPanel for Dagger from four dependencies: the application Context,
 * MarcaBlancaApiService, SecureStore and RutasDelPanel. create keeps one provider per dependency,
 * and get resolves all four at call time. newInstance then passes them to the constructor in that
 * same order.
 */
package com.dorvivik.core.network.panel.marca;

import android.content.Context;

import app.devicekey.SecureStore;

import com.dorvivik.core.network.panel.RutasDelPanel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The Hilt ApplicationContext qualifier means the injected Context is the application one, not an
 * activity's. The singleton scope marks this binding as created once per component.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MarcaBlancaDelPanel_Factory implements Factory<MarcaBlancaDelPanel> {
  private final Provider<Context> contextProvider;

  private final Provider<MarcaBlancaApiService> apiProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<RutasDelPanel> rutasProvider;

  private MarcaBlancaDelPanel_Factory(Provider<Context> contextProvider,
      Provider<MarcaBlancaApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<RutasDelPanel> rutasProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.rutasProvider = rutasProvider;
  }

  @Override
  public MarcaBlancaDelPanel get() {
    // Arguments are evaluated left to right, so the providers are called in parameter order. An
    // exception from any of them aborts construction before the constructor runs.
    return newInstance(contextProvider.get(), apiProvider.get(), secureStoreProvider.get(), rutasProvider.get());
  }

  public static MarcaBlancaDelPanel_Factory create(Provider<Context> contextProvider,
      Provider<MarcaBlancaApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<RutasDelPanel> rutasProvider) {
    return new MarcaBlancaDelPanel_Factory(contextProvider, apiProvider, secureStoreProvider, rutasProvider);
  }

  public static MarcaBlancaDelPanel newInstance(Context context, MarcaBlancaApiService api,
      SecureStore secureStore, RutasDelPanel rutasDelPanel) {
    return new MarcaBlancaDelPanel(context, api, secureStore, rutasDelPanel);
  }
}

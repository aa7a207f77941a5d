/*
 * Creates a DiagnosticoAlPanel from an Android Context, a DiagnosticoApiService, a SecureStore, a
 * RutasDelPanel and a Gson. The Hilt ApplicationContext qualifier recorded on the class marks the
 * injected Context as the application context, not one tied to a screen. get() pulls each
 * dependency from its provider and forwards them through newInstance to the constructor, while
 * create only wires the providers.
 */
package com.dorvivik.core.network.panel.diagnostico;

import android.content.Context;

import app.devicekey.SecureStore;

import com.dorvivik.core.network.panel.RutasDelPanel;
import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class DiagnosticoAlPanel_Factory implements Factory<DiagnosticoAlPanel> {
  private final Provider<Context> contextProvider;

  private final Provider<DiagnosticoApiService> apiProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<RutasDelPanel> rutasProvider;

  private final Provider<Gson> gsonProvider;

  private DiagnosticoAlPanel_Factory(Provider<Context> contextProvider,
      Provider<DiagnosticoApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<RutasDelPanel> rutasProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.rutasProvider = rutasProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public DiagnosticoAlPanel get() {
    // Each call resolves all five providers afresh and constructs a new DiagnosticoAlPanel;
    // keeping a single instance is left to whatever calls this factory.
    return newInstance(contextProvider.get(), apiProvider.get(), secureStoreProvider.get(), rutasProvider.get(), gsonProvider.get());
  }

  public static DiagnosticoAlPanel_Factory create(Provider<Context> contextProvider,
      Provider<DiagnosticoApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<RutasDelPanel> rutasProvider, Provider<Gson> gsonProvider) {
    return new DiagnosticoAlPanel_Factory(contextProvider, apiProvider, secureStoreProvider, rutasProvider, gsonProvider);
  }

  /**
   * Passes its arguments straight to the constructor in the same order, with no checks.
   */
  public static DiagnosticoAlPanel newInstance(Context context, DiagnosticoApiService api,
      SecureStore secureStore, RutasDelPanel rutas, Gson gson) {
    return new DiagnosticoAlPanel(context, api, secureStore, rutas, gson);
  }
}

/*
 * Creates a LineaPorElPanel from a LineaApiService, a SecureStore and a RutasDelPanel, each drawn
 * from its own provider. get() resolves all three and hands them to newInstance, which calls the
 * constructor in that same argument order. create wires the providers once, and newInstance serves
 * callers that already hold the three objects.
 */
package com.dorvivik.core.network.panel.linea;

import app.devicekey.SecureStore;

import com.dorvivik.core.network.panel.RutasDelPanel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class LineaPorElPanel_Factory implements Factory<LineaPorElPanel> {
  private final Provider<LineaApiService> apiProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<RutasDelPanel> rutasProvider;

  private LineaPorElPanel_Factory(Provider<LineaApiService> apiProvider,
      Provider<SecureStore> secureStoreProvider, Provider<RutasDelPanel> rutasProvider) {
    this.apiProvider = apiProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.rutasProvider = rutasProvider;
  }

  @Override
  public LineaPorElPanel get() {
    // Nothing is cached here: every call resolves the three providers again and builds a new
    // LineaPorElPanel.
    return newInstance(apiProvider.get(), secureStoreProvider.get(), rutasProvider.get());
  }

  public static LineaPorElPanel_Factory create(Provider<LineaApiService> apiProvider,
      Provider<SecureStore> secureStoreProvider, Provider<RutasDelPanel> rutasProvider) {
    return new LineaPorElPanel_Factory(apiProvider, secureStoreProvider, rutasProvider);
  }

  public static LineaPorElPanel newInstance(LineaApiService api, SecureStore secureStore,
      RutasDelPanel rutas) {
    return new LineaPorElPanel(api, secureStore, rutas);
  }
}

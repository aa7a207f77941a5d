/*
 * Builds RetoDelPanel from a SeguridadApiService, a SecureStore and a RutasDelPanel: create keeps
 * a provider for each, and get resolves them in that order and passes them to newInstance. The
 * same three types also feed PresentacionAlPanel_Factory, which receives a RetoDelPanel through
 * its own provider.
 */
package com.dorvivik.core.network.panel.seguridad;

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
public final class RetoDelPanel_Factory implements Factory<RetoDelPanel> {
  private final Provider<SeguridadApiService> apiProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<RutasDelPanel> rutasProvider;

  private RetoDelPanel_Factory(Provider<SeguridadApiService> apiProvider,
      Provider<SecureStore> secureStoreProvider, Provider<RutasDelPanel> rutasProvider) {
    this.apiProvider = apiProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.rutasProvider = rutasProvider;
  }

  @Override
  public RetoDelPanel get() {
    // Every call resolves all three providers anew and constructs a new RetoDelPanel; any reuse
    // across calls comes from the graph's scoping, recorded as Singleton above.
    return newInstance(apiProvider.get(), secureStoreProvider.get(), rutasProvider.get());
  }

  public static RetoDelPanel_Factory create(Provider<SeguridadApiService> apiProvider,
      Provider<SecureStore> secureStoreProvider, Provider<RutasDelPanel> rutasProvider) {
    return new RetoDelPanel_Factory(apiProvider, secureStoreProvider, rutasProvider);
  }

  public static RetoDelPanel newInstance(SeguridadApiService api, SecureStore secureStore,
      RutasDelPanel rutas) {
    return new RetoDelPanel(api, secureStore, rutas);
  }
}

/*
 * Builds PresentacionAlPanel from seven dependencies: Context, SeguridadApiService, SecureStore,
 * SignatureReader, KeyAttestation, RetoDelPanel and RutasDelPanel. The graph passes one provider
 * per dependency to create; each get resolves them all and forwards them to newInstance, which
 * calls the constructor in that order. RetoDelPanel_Factory builds RetoDelPanel from the same
 * SeguridadApiService, SecureStore and RutasDelPanel types, so whether both objects share single
 * instances of those depends on how the graph scopes them, not on this class.
 */
package com.dorvivik.core.network.panel.seguridad;

import android.content.Context;

import app.devicekey.KeyAttestation;
import app.devicekey.SecureStore;
import app.devicekey.SignatureReader;

import com.dorvivik.core.network.panel.RutasDelPanel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class PresentacionAlPanel_Factory implements Factory<PresentacionAlPanel> {
  private final Provider<Context> contextProvider;

  private final Provider<SeguridadApiService> apiProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<SignatureReader> identidadDelApkProvider;

  private final Provider<KeyAttestation> atestacionProvider;

  /**
   * RetoDelPanel is itself built by RetoDelPanel_Factory, so resolving this provider may in turn
   * resolve another SeguridadApiService, SecureStore and RutasDelPanel.
   */
  private final Provider<RetoDelPanel> retoDelPanelProvider;

  private final Provider<RutasDelPanel> rutasProvider;

  private PresentacionAlPanel_Factory(Provider<Context> contextProvider,
      Provider<SeguridadApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<SignatureReader> identidadDelApkProvider,
      Provider<KeyAttestation> atestacionProvider, Provider<RetoDelPanel> retoDelPanelProvider,
      Provider<RutasDelPanel> rutasProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.identidadDelApkProvider = identidadDelApkProvider;
    this.atestacionProvider = atestacionProvider;
    this.retoDelPanelProvider = retoDelPanelProvider;
    this.rutasProvider = rutasProvider;
  }

  @Override
  public PresentacionAlPanel get() {
    // Arguments are evaluated left to right, so the context is resolved first and RutasDelPanel
    // last; an exception from one provider leaves the later ones unresolved and no instance is
    // built.
    return newInstance(contextProvider.get(), apiProvider.get(), secureStoreProvider.get(), identidadDelApkProvider.get(), atestacionProvider.get(), retoDelPanelProvider.get(), rutasProvider.get());
  }

  public static PresentacionAlPanel_Factory create(Provider<Context> contextProvider,
      Provider<SeguridadApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<SignatureReader> identidadDelApkProvider,
      Provider<KeyAttestation> atestacionProvider, Provider<RetoDelPanel> retoDelPanelProvider,
      Provider<RutasDelPanel> rutasProvider) {
    return new PresentacionAlPanel_Factory(contextProvider, apiProvider, secureStoreProvider, identidadDelApkProvider, atestacionProvider, retoDelPanelProvider, rutasProvider);
  }

  public static PresentacionAlPanel newInstance(Context context, SeguridadApiService api,
      SecureStore secureStore, SignatureReader identidadDelApk, KeyAttestation atestacion,
      RetoDelPanel retoDelPanel, RutasDelPanel rutas) {
    return new PresentacionAlPanel(context, api, secureStore, identidadDelApk, atestacion, retoDelPanel, rutas);
  }
}

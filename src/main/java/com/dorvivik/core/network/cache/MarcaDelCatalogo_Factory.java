/*
 * Dagger factory for MarcaDelCatalogo, built from the application Context and a deferred
 * BackgroundSyncManager. The manager is handed over as a Lazy rather than resolved here.
 */
package com.dorvivik.core.network.cache;

import android.content.Context;

import com.dorvivik.core.network.BackgroundSyncManager;

import dagger.Lazy;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MarcaDelCatalogo_Factory implements Factory<MarcaDelCatalogo> {
  private final Provider<Context> contextProvider;

  private final Provider<BackgroundSyncManager> sincronizadorProvider;

  private MarcaDelCatalogo_Factory(Provider<Context> contextProvider,
      Provider<BackgroundSyncManager> sincronizadorProvider) {
    this.contextProvider = contextProvider;
    this.sincronizadorProvider = sincronizadorProvider;
  }

  @Override
  public MarcaDelCatalogo get() {
    // DoubleCheck.lazy wraps the provider so that the first call to the Lazy's get resolves the
    // manager and later calls return that same object. Building MarcaDelCatalogo therefore does
    // not build the manager.
    return newInstance(contextProvider.get(), DoubleCheck.lazy(sincronizadorProvider));
  }

  public static MarcaDelCatalogo_Factory create(Provider<Context> contextProvider,
      Provider<BackgroundSyncManager> sincronizadorProvider) {
    return new MarcaDelCatalogo_Factory(contextProvider, sincronizadorProvider);
  }

  /**
   * Takes a Lazy rather than the manager itself, so callers must supply a Lazy too.
   */
  public static MarcaDelCatalogo newInstance(Context context,
      Lazy<BackgroundSyncManager> sincronizador) {
    return new MarcaDelCatalogo(context, sincronizador);
  }
}

/*
 * Dagger factory assembling RecuentoDelCatalogo from three providers: the CatalogCacheDao, the
 * BackgroundSyncManager and an application-qualified Context. get resolves all three on each call
 * and passes them, in that order, to newInstance, which calls the constructor. No instance is
 * retained, so Singleton behaviour depends on whatever wraps this factory.
 */
package com.dorvivik.core.network.cache;

import android.content.Context;

import com.dorvivik.core.network.BackgroundSyncManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class RecuentoDelCatalogo_Factory implements Factory<RecuentoDelCatalogo> {
  private final Provider<CatalogCacheDao> daoProvider;

  private final Provider<BackgroundSyncManager> syncProvider;

  private final Provider<Context> contextProvider;

  private RecuentoDelCatalogo_Factory(Provider<CatalogCacheDao> daoProvider,
      Provider<BackgroundSyncManager> syncProvider, Provider<Context> contextProvider) {
    this.daoProvider = daoProvider;
    this.syncProvider = syncProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RecuentoDelCatalogo get() {
    // Providers are read left to right, so a provider that throws stops construction before the
    // later ones are consulted.
    return newInstance(daoProvider.get(), syncProvider.get(), contextProvider.get());
  }

  public static RecuentoDelCatalogo_Factory create(Provider<CatalogCacheDao> daoProvider,
      Provider<BackgroundSyncManager> syncProvider, Provider<Context> contextProvider) {
    return new RecuentoDelCatalogo_Factory(daoProvider, syncProvider, contextProvider);
  }

  /**
   * Parameter order must match the RecuentoDelCatalogo constructor; the three types differ, so a
   * swap fails to compile.
   */
  public static RecuentoDelCatalogo newInstance(CatalogCacheDao dao, BackgroundSyncManager sync,
      Context context) {
    return new RecuentoDelCatalogo(dao, sync, context);
  }
}

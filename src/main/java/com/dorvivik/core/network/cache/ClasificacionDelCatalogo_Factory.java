/*
 * Dagger factory for ClasificacionDelCatalogo, built from the catalog DAO and the application
 * Context.
 */
package com.dorvivik.core.network.cache;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The ApplicationContext qualifier applies to the Context dependency. The DAO is matched by type.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class ClasificacionDelCatalogo_Factory implements Factory<ClasificacionDelCatalogo> {
  private final Provider<CatalogCacheDao> daoProvider;

  private final Provider<Context> contextProvider;

  private ClasificacionDelCatalogo_Factory(Provider<CatalogCacheDao> daoProvider,
      Provider<Context> contextProvider) {
    this.daoProvider = daoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ClasificacionDelCatalogo get() {
    // The DAO goes first and the Context second, matching the constructor. Both providers are read
    // again on each call.
    return newInstance(daoProvider.get(), contextProvider.get());
  }

  public static ClasificacionDelCatalogo_Factory create(Provider<CatalogCacheDao> daoProvider,
      Provider<Context> contextProvider) {
    return new ClasificacionDelCatalogo_Factory(daoProvider, contextProvider);
  }

  public static ClasificacionDelCatalogo newInstance(CatalogCacheDao dao, Context context) {
    return new ClasificacionDelCatalogo(dao, context);
  }
}

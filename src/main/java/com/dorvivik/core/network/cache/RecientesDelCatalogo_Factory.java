/*
 * Dagger factory producing RecientesDelCatalogo from a provided CatalogCacheDao. The Singleton
 * scope appears only as metadata: get itself reads the provider and returns a new instance every
 * time.
 */
package com.dorvivik.core.network.cache;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class RecientesDelCatalogo_Factory implements Factory<RecientesDelCatalogo> {
  private final Provider<CatalogCacheDao> daoProvider;

  private RecientesDelCatalogo_Factory(Provider<CatalogCacheDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public RecientesDelCatalogo get() {
    return newInstance(daoProvider.get());
  }

  public static RecientesDelCatalogo_Factory create(Provider<CatalogCacheDao> daoProvider) {
    return new RecientesDelCatalogo_Factory(daoProvider);
  }

  /**
   * Each call creates a distinct instance, and nothing here remembers earlier results.
   */
  public static RecientesDelCatalogo newInstance(CatalogCacheDao dao) {
    return new RecientesDelCatalogo(dao);
  }
}

/*
 * Dagger factory for DiscoveryRepository, built from the catalog DAO and a RecientesDelCatalogo.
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
public final class DiscoveryRepository_Factory implements Factory<DiscoveryRepository> {
  private final Provider<CatalogCacheDao> daoProvider;

  private final Provider<RecientesDelCatalogo> recientesProvider;

  private DiscoveryRepository_Factory(Provider<CatalogCacheDao> daoProvider,
      Provider<RecientesDelCatalogo> recientesProvider) {
    this.daoProvider = daoProvider;
    this.recientesProvider = recientesProvider;
  }

  @Override
  public DiscoveryRepository get() {
    // Each call resolves both providers and builds a new repository. Keeping a single one relies
    // on the component honouring the Singleton scope.
    return newInstance(daoProvider.get(), recientesProvider.get());
  }

  public static DiscoveryRepository_Factory create(Provider<CatalogCacheDao> daoProvider,
      Provider<RecientesDelCatalogo> recientesProvider) {
    return new DiscoveryRepository_Factory(daoProvider, recientesProvider);
  }

  public static DiscoveryRepository newInstance(CatalogCacheDao dao,
      RecientesDelCatalogo recientes) {
    return new DiscoveryRepository(dao, recientes);
  }
}

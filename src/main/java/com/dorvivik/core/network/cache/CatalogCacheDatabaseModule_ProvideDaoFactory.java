/*
 * Dagger factory that gets the CatalogCacheDao from a CatalogCacheDatabase. It delegates to the
 * provideDao method on the CatalogCacheDatabaseModule singleton.
 */
package com.dorvivik.core.network.cache;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CatalogCacheDatabaseModule_ProvideDaoFactory implements Factory<CatalogCacheDao> {
  private final Provider<CatalogCacheDatabase> databaseProvider;

  private CatalogCacheDatabaseModule_ProvideDaoFactory(
      Provider<CatalogCacheDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public CatalogCacheDao get() {
    return provideDao(databaseProvider.get());
  }

  public static CatalogCacheDatabaseModule_ProvideDaoFactory create(
      Provider<CatalogCacheDatabase> databaseProvider) {
    return new CatalogCacheDatabaseModule_ProvideDaoFactory(databaseProvider);
  }

  public static CatalogCacheDao provideDao(CatalogCacheDatabase database) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null. A missing
    // DAO therefore fails here, at injection time, instead of at first use.
    return Preconditions.checkNotNullFromProvides(CatalogCacheDatabaseModule.INSTANCE.provideDao(database));
  }
}

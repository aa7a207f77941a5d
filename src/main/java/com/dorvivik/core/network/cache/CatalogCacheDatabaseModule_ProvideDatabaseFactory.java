/*
 * Dagger factory that builds the CatalogCacheDatabase from the application Context. It delegates
 * to CatalogCacheDatabaseModule.INSTANCE.provideDatabase.
 */
package com.dorvivik.core.network.cache;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The Singleton scope is how the component keeps one database. This factory itself calls
 * provideDatabase on every get.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class CatalogCacheDatabaseModule_ProvideDatabaseFactory implements Factory<CatalogCacheDatabase> {
  private final Provider<Context> contextProvider;

  private CatalogCacheDatabaseModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CatalogCacheDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static CatalogCacheDatabaseModule_ProvideDatabaseFactory create(
      Provider<Context> contextProvider) {
    return new CatalogCacheDatabaseModule_ProvideDatabaseFactory(contextProvider);
  }

  public static CatalogCacheDatabase provideDatabase(Context context) {
    // A null result from the module throws a NullPointerException here rather than handing an
    // absent database to the DAO factory.
    return Preconditions.checkNotNullFromProvides(CatalogCacheDatabaseModule.INSTANCE.provideDatabase(context));
  }
}

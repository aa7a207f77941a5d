/*
 * Supplies LogoYFondoDeTmdb objects built from a CatalogCacheDao and a TmdbService. The
 * TmdbService it receives is the one TmdbService_Factory builds on top of FuenteDeTmdb, so this
 * object depends on the whole TMDB source chain being resolvable.
 */
package com.dorvivik.core.network.tmdb;

import com.dorvivik.core.network.cache.CatalogCacheDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class LogoYFondoDeTmdb_Factory implements Factory<LogoYFondoDeTmdb> {
  private final Provider<CatalogCacheDao> cacheDaoProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private LogoYFondoDeTmdb_Factory(Provider<CatalogCacheDao> cacheDaoProvider,
      Provider<TmdbService> tmdbServiceProvider) {
    this.cacheDaoProvider = cacheDaoProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
  }

  @Override
  public LogoYFondoDeTmdb get() {
    // The DAO provider is read before the service provider, matching the constructor's parameter
    // order. Each call builds a fresh object, and any reuse comes from the scoped wrapper around
    // this factory.
    return newInstance(cacheDaoProvider.get(), tmdbServiceProvider.get());
  }

  public static LogoYFondoDeTmdb_Factory create(Provider<CatalogCacheDao> cacheDaoProvider,
      Provider<TmdbService> tmdbServiceProvider) {
    return new LogoYFondoDeTmdb_Factory(cacheDaoProvider, tmdbServiceProvider);
  }

  public static LogoYFondoDeTmdb newInstance(CatalogCacheDao cacheDao, TmdbService tmdbService) {
    return new LogoYFondoDeTmdb(cacheDao, tmdbService);
  }
}

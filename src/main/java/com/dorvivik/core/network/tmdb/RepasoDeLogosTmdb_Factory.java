/*
 * Supplies RepasoDeLogosTmdb objects from the application Context, the CatalogCacheDao and a
 * TmdbService. It needs the same DAO and service as LogoYFondoDeTmdb, plus a Context. Only the
 * Context carries a qualifier, the application-context one, so the component must bind that
 * qualified Context for this factory to be usable.
 */
package com.dorvivik.core.network.tmdb;

import android.content.Context;

import com.dorvivik.core.network.cache.CatalogCacheDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class RepasoDeLogosTmdb_Factory implements Factory<RepasoDeLogosTmdb> {
  private final Provider<Context> contextProvider;

  private final Provider<CatalogCacheDao> daoProvider;

  private final Provider<TmdbService> tmdbProvider;

  private RepasoDeLogosTmdb_Factory(Provider<Context> contextProvider,
      Provider<CatalogCacheDao> daoProvider, Provider<TmdbService> tmdbProvider) {
    this.contextProvider = contextProvider;
    this.daoProvider = daoProvider;
    this.tmdbProvider = tmdbProvider;
  }

  @Override
  public RepasoDeLogosTmdb get() {
    // Values are taken in constructor order: context, DAO, service. A provider that throws stops
    // construction here, and nothing is built.
    return newInstance(contextProvider.get(), daoProvider.get(), tmdbProvider.get());
  }

  public static RepasoDeLogosTmdb_Factory create(Provider<Context> contextProvider,
      Provider<CatalogCacheDao> daoProvider, Provider<TmdbService> tmdbProvider) {
    return new RepasoDeLogosTmdb_Factory(contextProvider, daoProvider, tmdbProvider);
  }

  /**
   * Lets callers that already hold the three dependencies skip the providers entirely.
   */
  public static RepasoDeLogosTmdb newInstance(Context context, CatalogCacheDao dao,
      TmdbService tmdb) {
    return new RepasoDeLogosTmdb(context, dao, tmdb);
  }
}

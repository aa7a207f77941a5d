/*
 * Supplies TmdbService objects wrapping a single FuenteDeTmdb. It is the link between the TMDB
 * source and the two TMDB consumers that take a TmdbService.
 */
package com.dorvivik.core.network.tmdb;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class TmdbService_Factory implements Factory<TmdbService> {
  private final Provider<FuenteDeTmdb> fuenteProvider;

  private TmdbService_Factory(Provider<FuenteDeTmdb> fuenteProvider) {
    this.fuenteProvider = fuenteProvider;
  }

  @Override
  public TmdbService get() {
    // Unwraps the provider on each call, so each result wraps whatever FuenteDeTmdb the provider
    // returns at that moment.
    return newInstance(fuenteProvider.get());
  }

  public static TmdbService_Factory create(Provider<FuenteDeTmdb> fuenteProvider) {
    return new TmdbService_Factory(fuenteProvider);
  }

  public static TmdbService newInstance(FuenteDeTmdb fuente) {
    return new TmdbService(fuente);
  }
}

/*
 * Dagger factory that gathers five dependencies and builds SeriesConNovedades from them: an
 * application-qualified Context, the UpstreamRepository, and DAOs for the catalog, watch history
 * and continue list. Each provider is stored at creation and read only when get is called, and
 * every get call builds a fresh object. The provider fields, the create and newInstance parameters
 * and the constructor call all keep the same order.
 */
package com.dorvivik.core.network.cache;

import android.content.Context;

import com.dorvivik.core.network.UpstreamRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class SeriesConNovedades_Factory implements Factory<SeriesConNovedades> {
  private final Provider<Context> contextProvider;

  private final Provider<UpstreamRepository> upstreamProvider;

  private final Provider<CatalogCacheDao> catalogoProvider;

  private final Provider<WatchHistoryDao> historialProvider;

  private final Provider<ContinueListDao> listaProvider;

  private SeriesConNovedades_Factory(Provider<Context> contextProvider,
      Provider<UpstreamRepository> upstreamProvider, Provider<CatalogCacheDao> catalogoProvider,
      Provider<WatchHistoryDao> historialProvider, Provider<ContinueListDao> listaProvider) {
    this.contextProvider = contextProvider;
    this.upstreamProvider = upstreamProvider;
    this.catalogoProvider = catalogoProvider;
    this.historialProvider = historialProvider;
    this.listaProvider = listaProvider;
  }

  @Override
  public SeriesConNovedades get() {
    // Arguments are evaluated left to right, so the Context provider runs first and the
    // continue-list provider last, and an exception from any of them aborts the build.
    return newInstance(contextProvider.get(), upstreamProvider.get(), catalogoProvider.get(), historialProvider.get(), listaProvider.get());
  }

  public static SeriesConNovedades_Factory create(Provider<Context> contextProvider,
      Provider<UpstreamRepository> upstreamProvider, Provider<CatalogCacheDao> catalogoProvider,
      Provider<WatchHistoryDao> historialProvider, Provider<ContinueListDao> listaProvider) {
    return new SeriesConNovedades_Factory(contextProvider, upstreamProvider, catalogoProvider, historialProvider, listaProvider);
  }

  /**
   * Can be called directly with finished dependencies, needing no providers at all.
   */
  public static SeriesConNovedades newInstance(Context appCtx, UpstreamRepository upstream,
      CatalogCacheDao catalogo, WatchHistoryDao historial, ContinueListDao lista) {
    return new SeriesConNovedades(appCtx, upstream, catalogo, historial, lista);
  }
}

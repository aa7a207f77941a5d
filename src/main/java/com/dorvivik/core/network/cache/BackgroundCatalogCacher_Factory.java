/*
 * Dagger factory for BackgroundCatalogCacher. It combines the UpstreamRepository, the catalog DAO,
 * a Gson instance, a BooleanControl, a ClasificacionDelCatalogo and a FichasQueFallan. create
 * captures six providers, get resolves them on each call, and newInstance forwards them unchanged
 * to the constructor.
 */
package com.dorvivik.core.network.cache;

import app.vpn.BooleanControl;

import com.dorvivik.core.network.UpstreamRepository;
import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The QualifierMetadata is empty, so each of the six dependencies is matched by its type alone.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class BackgroundCatalogCacher_Factory implements Factory<BackgroundCatalogCacher> {
  private final Provider<UpstreamRepository> upstreamRepositoryProvider;

  private final Provider<CatalogCacheDao> daoProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<BooleanControl> playbackActivityStoreProvider;

  private final Provider<ClasificacionDelCatalogo> clasificacionProvider;

  private final Provider<FichasQueFallan> memoriaProvider;

  private BackgroundCatalogCacher_Factory(Provider<UpstreamRepository> upstreamRepositoryProvider,
      Provider<CatalogCacheDao> daoProvider, Provider<Gson> gsonProvider,
      Provider<BooleanControl> playbackActivityStoreProvider,
      Provider<ClasificacionDelCatalogo> clasificacionProvider,
      Provider<FichasQueFallan> memoriaProvider) {
    this.upstreamRepositoryProvider = upstreamRepositoryProvider;
    this.daoProvider = daoProvider;
    this.gsonProvider = gsonProvider;
    this.playbackActivityStoreProvider = playbackActivityStoreProvider;
    this.clasificacionProvider = clasificacionProvider;
    this.memoriaProvider = memoriaProvider;
  }

  @Override
  public BackgroundCatalogCacher get() {
    // Every provider is asked again on each call. An unscoped dependency would therefore not be
    // shared between two cachers built this way.
    return newInstance(upstreamRepositoryProvider.get(), daoProvider.get(), gsonProvider.get(), playbackActivityStoreProvider.get(), clasificacionProvider.get(), memoriaProvider.get());
  }

  public static BackgroundCatalogCacher_Factory create(
      Provider<UpstreamRepository> upstreamRepositoryProvider, Provider<CatalogCacheDao> daoProvider,
      Provider<Gson> gsonProvider, Provider<BooleanControl> playbackActivityStoreProvider,
      Provider<ClasificacionDelCatalogo> clasificacionProvider,
      Provider<FichasQueFallan> memoriaProvider) {
    return new BackgroundCatalogCacher_Factory(upstreamRepositoryProvider, daoProvider, gsonProvider, playbackActivityStoreProvider, clasificacionProvider, memoriaProvider);
  }

  /**
   * Takes plain values, so callers outside the component can build the cacher directly.
   */
  public static BackgroundCatalogCacher newInstance(UpstreamRepository upstreamRepository,
      CatalogCacheDao dao, Gson gson, BooleanControl playbackActivityStore,
      ClasificacionDelCatalogo clasificacion, FichasQueFallan memoria) {
    return new BackgroundCatalogCacher(upstreamRepository, dao, gson, playbackActivityStore, clasificacion, memoria);
  }
}

/*
 * A Dagger Factory for the BackgroundCatalogCacher binding, which comes from a module method
 * rather than a constructor. get() resolves six Providers: the upstream repository, the cache DAO,
 * Gson, a BooleanControl, the catalogue classification and a FichasQueFallan store. It passes them
 * to NetworkModule.INSTANCE.provideBackgroundCatalogCacher, and the result is checked for null
 * before it is returned.
 */
package com.dorvivik.core.network;

import com.dorvivik.core.network.cache.BackgroundCatalogCacher;
import com.dorvivik.core.network.cache.CatalogCacheDao;
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo;
import com.dorvivik.core.network.cache.FichasQueFallan;
import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.vpn.BooleanControl;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkModule_ProvideBackgroundCatalogCacherFactory implements Factory<BackgroundCatalogCacher> {
  private final Provider<UpstreamRepository> upstreamRepositoryProvider;

  private final Provider<CatalogCacheDao> daoProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<BooleanControl> playbackActivityStoreProvider;

  private final Provider<ClasificacionDelCatalogo> clasificacionProvider;

  private final Provider<FichasQueFallan> memoriaProvider;

  /**
   * Private, so create() is the only way to obtain a factory; it takes the Providers in the same
   * order they are stored.
   */
  private NetworkModule_ProvideBackgroundCatalogCacherFactory(
      Provider<UpstreamRepository> upstreamRepositoryProvider, Provider<CatalogCacheDao> daoProvider,
      Provider<Gson> gsonProvider, Provider<BooleanControl> playbackActivityStoreProvider,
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
    // Every call resolves all six Providers in argument order and calls the module method again,
    // so the factory caches nothing. A Provider that throws stops the chain before the module
    // method runs.
    return provideBackgroundCatalogCacher(upstreamRepositoryProvider.get(), daoProvider.get(), gsonProvider.get(), playbackActivityStoreProvider.get(), clasificacionProvider.get(), memoriaProvider.get());
  }

  public static NetworkModule_ProvideBackgroundCatalogCacherFactory create(
      Provider<UpstreamRepository> upstreamRepositoryProvider, Provider<CatalogCacheDao> daoProvider,
      Provider<Gson> gsonProvider, Provider<BooleanControl> playbackActivityStoreProvider,
      Provider<ClasificacionDelCatalogo> clasificacionProvider,
      Provider<FichasQueFallan> memoriaProvider) {
    return new NetworkModule_ProvideBackgroundCatalogCacherFactory(upstreamRepositoryProvider, daoProvider, gsonProvider, playbackActivityStoreProvider, clasificacionProvider, memoriaProvider);
  }

  /**
   * Static, so the component can call the module directly with resolved values.
   * checkNotNullFromProvides throws if the module returns null, so callers never receive null.
   */
  public static BackgroundCatalogCacher provideBackgroundCatalogCacher(
      UpstreamRepository upstreamRepository, CatalogCacheDao dao, Gson gson,
      BooleanControl playbackActivityStore, ClasificacionDelCatalogo clasificacion,
      FichasQueFallan memoria) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideBackgroundCatalogCacher(upstreamRepository, dao, gson, playbackActivityStore, clasificacion, memoria));
  }
}

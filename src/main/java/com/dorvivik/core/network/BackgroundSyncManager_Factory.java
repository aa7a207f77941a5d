/*
 * A Dagger Factory that builds a BackgroundSyncManager from twelve dependencies: the upstream and
 * EPG repositories, the catalogue cache DAOs and stores, user settings, the EPG guide store and a
 * Context. create() wraps twelve Providers into a factory. get() resolves each Provider and passes
 * the values to newInstance(), which is a plain constructor call that other code can also use
 * directly with ready objects.
 */
package com.dorvivik.core.network;

import android.content.Context;

import com.dorvivik.core.network.cache.CatalogCacheDao;
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo;
import com.dorvivik.core.network.cache.ContinueListDao;
import com.dorvivik.core.network.cache.MemoriaDeCopias;
import com.dorvivik.core.network.cache.RecientesDelCatalogo;
import com.dorvivik.core.network.cache.SeriesConNovedades;
import com.dorvivik.core.network.cache.WatchHistoryDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.dranebex.EpgGuideStore;

import app.settings2.UserSettings;

/**
 * The Singleton scope and the ApplicationContext qualifier are recorded here as metadata. The
 * qualifier belongs to the Context dependency, so the Provider passed for it must supply the
 * application Context binding.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class BackgroundSyncManager_Factory implements Factory<BackgroundSyncManager> {
  /**
   * Each field holds a Provider rather than a value, so nothing is resolved until get() is called.
   */
  private final Provider<UpstreamRepository> upstreamRepositoryProvider;

  private final Provider<CatalogCacheDao> daoProvider;

  private final Provider<EpgRepository> epgRepositoryProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<ClasificacionDelCatalogo> clasificacionProvider;

  private final Provider<RecientesDelCatalogo> recientesProvider;

  private final Provider<EpgGuideStore> precargaProvider;

  private final Provider<SeriesConNovedades> novedadesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<WatchHistoryDao> watchHistoryDaoProvider;

  private final Provider<ContinueListDao> continueListDaoProvider;

  private final Provider<MemoriaDeCopias> memoriaDeCopiasProvider;

  /**
   * Private, so create() is the only way to obtain a factory. The twelve Providers are stored in
   * the same order they are later read in get().
   */
  private BackgroundSyncManager_Factory(Provider<UpstreamRepository> upstreamRepositoryProvider,
      Provider<CatalogCacheDao> daoProvider, Provider<EpgRepository> epgRepositoryProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<ClasificacionDelCatalogo> clasificacionProvider,
      Provider<RecientesDelCatalogo> recientesProvider,
      Provider<EpgGuideStore> precargaProvider, Provider<SeriesConNovedades> novedadesProvider,
      Provider<Context> contextProvider, Provider<WatchHistoryDao> watchHistoryDaoProvider,
      Provider<ContinueListDao> continueListDaoProvider,
      Provider<MemoriaDeCopias> memoriaDeCopiasProvider) {
    this.upstreamRepositoryProvider = upstreamRepositoryProvider;
    this.daoProvider = daoProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.clasificacionProvider = clasificacionProvider;
    this.recientesProvider = recientesProvider;
    this.precargaProvider = precargaProvider;
    this.novedadesProvider = novedadesProvider;
    this.contextProvider = contextProvider;
    this.watchHistoryDaoProvider = watchHistoryDaoProvider;
    this.continueListDaoProvider = continueListDaoProvider;
    this.memoriaDeCopiasProvider = memoriaDeCopiasProvider;
  }

  @Override
  public BackgroundSyncManager get() {
    // Nothing is cached here: every get() asks all twelve Providers again and constructs a new
    // manager. Java evaluates arguments left to right, so the Providers are queried in the listed
    // order. If one throws, the ones after it are not called and no manager is built.
    return newInstance(upstreamRepositoryProvider.get(), daoProvider.get(), epgRepositoryProvider.get(), userSettingsProvider.get(), clasificacionProvider.get(), recientesProvider.get(), precargaProvider.get(), novedadesProvider.get(), contextProvider.get(), watchHistoryDaoProvider.get(), continueListDaoProvider.get(), memoriaDeCopiasProvider.get());
  }

  /**
   * Every parameter has a distinct type, so passing the Providers in the wrong order fails to
   * compile instead of wiring the wrong dependency.
   */
  public static BackgroundSyncManager_Factory create(
      Provider<UpstreamRepository> upstreamRepositoryProvider,
      Provider<CatalogCacheDao> daoProvider, Provider<EpgRepository> epgRepositoryProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<ClasificacionDelCatalogo> clasificacionProvider,
      Provider<RecientesDelCatalogo> recientesProvider,
      Provider<EpgGuideStore> precargaProvider, Provider<SeriesConNovedades> novedadesProvider,
      Provider<Context> contextProvider, Provider<WatchHistoryDao> watchHistoryDaoProvider,
      Provider<ContinueListDao> continueListDaoProvider,
      Provider<MemoriaDeCopias> memoriaDeCopiasProvider) {
    return new BackgroundSyncManager_Factory(upstreamRepositoryProvider, daoProvider, epgRepositoryProvider, userSettingsProvider, clasificacionProvider, recientesProvider, precargaProvider, novedadesProvider, contextProvider, watchHistoryDaoProvider, continueListDaoProvider, memoriaDeCopiasProvider);
  }

  /**
   * Takes already-resolved dependencies, so code outside the component can build a manager without
   * Providers. The argument order mirrors the BackgroundSyncManager constructor exactly.
   */
  public static BackgroundSyncManager newInstance(UpstreamRepository upstreamRepository,
      CatalogCacheDao dao, EpgRepository epgRepository, UserSettings userSettings,
      ClasificacionDelCatalogo clasificacion, RecientesDelCatalogo recientes,
      EpgGuideStore precarga, SeriesConNovedades novedades, Context context,
      WatchHistoryDao watchHistoryDao, ContinueListDao continueListDao,
      MemoriaDeCopias memoriaDeCopias) {
    return new BackgroundSyncManager(upstreamRepository, dao, epgRepository, userSettings, clasificacion, recientes, precarga, novedades, context, watchHistoryDao, continueListDao, memoriaDeCopias);
  }
}

/*
 * Dagger factory for MarcasDelCatalogo, which receives the UserDataDatabase together with a
 * ContinueListDao, a WatchHistoryDao and a SeriesConNovedades. create stores the four providers,
 * and get resolves them and passes them to newInstance in constructor order.
 */
package com.dorvivik.core.network.cache;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The QualifierMetadata is empty, so all four dependencies are matched by type alone.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class MarcasDelCatalogo_Factory implements Factory<MarcasDelCatalogo> {
  private final Provider<UserDataDatabase> baseDeDatosProvider;

  private final Provider<ContinueListDao> continueListDaoProvider;

  private final Provider<WatchHistoryDao> watchHistoryDaoProvider;

  private final Provider<SeriesConNovedades> novedadesProvider;

  private MarcasDelCatalogo_Factory(Provider<UserDataDatabase> baseDeDatosProvider,
      Provider<ContinueListDao> continueListDaoProvider,
      Provider<WatchHistoryDao> watchHistoryDaoProvider,
      Provider<SeriesConNovedades> novedadesProvider) {
    this.baseDeDatosProvider = baseDeDatosProvider;
    this.continueListDaoProvider = continueListDaoProvider;
    this.watchHistoryDaoProvider = watchHistoryDaoProvider;
    this.novedadesProvider = novedadesProvider;
  }

  @Override
  public MarcasDelCatalogo get() {
    // The providers are resolved on every call. The database is passed alongside the two DAOs
    // rather than being used to derive them here.
    return newInstance(baseDeDatosProvider.get(), continueListDaoProvider.get(), watchHistoryDaoProvider.get(), novedadesProvider.get());
  }

  public static MarcasDelCatalogo_Factory create(
      Provider<UserDataDatabase> baseDeDatosProvider,
      Provider<ContinueListDao> continueListDaoProvider,
      Provider<WatchHistoryDao> watchHistoryDaoProvider,
      Provider<SeriesConNovedades> novedadesProvider) {
    return new MarcasDelCatalogo_Factory(baseDeDatosProvider, continueListDaoProvider, watchHistoryDaoProvider, novedadesProvider);
  }

  /**
   * Takes plain values, so the object can be built without the component.
   */
  public static MarcasDelCatalogo newInstance(UserDataDatabase baseDeDatos,
      ContinueListDao continueListDao, WatchHistoryDao watchHistoryDao,
      SeriesConNovedades novedades) {
    return new MarcasDelCatalogo(baseDeDatos, continueListDao, watchHistoryDao, novedades);
  }
}

/*
 * A Dagger Factory for EpgRepository. get() resolves the cache DAO, XMLTV parser and upstream
 * repository Providers and passes them to newInstance(), which calls the constructor. A new
 * repository is built on every get(), and the factory keeps only the three Providers.
 */
package com.dorvivik.core.network;

import com.dorvivik.core.network.cache.CatalogCacheDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class EpgRepository_Factory implements Factory<EpgRepository> {
  private final Provider<CatalogCacheDao> daoProvider;

  private final Provider<EpgXmltvParser> parserProvider;

  private final Provider<UpstreamRepository> upstreamRepositoryProvider;

  private EpgRepository_Factory(Provider<CatalogCacheDao> daoProvider,
      Provider<EpgXmltvParser> parserProvider,
      Provider<UpstreamRepository> upstreamRepositoryProvider) {
    this.daoProvider = daoProvider;
    this.parserProvider = parserProvider;
    this.upstreamRepositoryProvider = upstreamRepositoryProvider;
  }

  @Override
  public EpgRepository get() {
    // Providers are queried in argument order, DAO first. If one throws, the later ones are not
    // asked and nothing is built.
    return newInstance(daoProvider.get(), parserProvider.get(), upstreamRepositoryProvider.get());
  }

  public static EpgRepository_Factory create(Provider<CatalogCacheDao> daoProvider,
      Provider<EpgXmltvParser> parserProvider,
      Provider<UpstreamRepository> upstreamRepositoryProvider) {
    return new EpgRepository_Factory(daoProvider, parserProvider, upstreamRepositoryProvider);
  }

  public static EpgRepository newInstance(CatalogCacheDao dao, EpgXmltvParser parser,
      UpstreamRepository upstreamRepository) {
    return new EpgRepository(dao, parser, upstreamRepository);
  }
}

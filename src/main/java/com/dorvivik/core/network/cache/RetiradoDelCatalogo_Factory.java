/*
 * Dagger factory combining an UpstreamRepository and a CatalogCacheDao into a new
 * RetiradoDelCatalogo on every get call, with no qualifier and Singleton recorded only as
 * metadata.
 */
package com.dorvivik.core.network.cache;

import com.dorvivik.core.network.UpstreamRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class RetiradoDelCatalogo_Factory implements Factory<RetiradoDelCatalogo> {
  private final Provider<UpstreamRepository> upstreamProvider;

  private final Provider<CatalogCacheDao> daoProvider;

  private RetiradoDelCatalogo_Factory(Provider<UpstreamRepository> upstreamProvider,
      Provider<CatalogCacheDao> daoProvider) {
    this.upstreamProvider = upstreamProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public RetiradoDelCatalogo get() {
    // The upstream provider is read before the dao provider, matching the constructor's parameter
    // order.
    return newInstance(upstreamProvider.get(), daoProvider.get());
  }

  /**
   * create only stores the two providers; neither is invoked until get runs, so building the
   * factory constructs no dependencies.
   */
  public static RetiradoDelCatalogo_Factory create(Provider<UpstreamRepository> upstreamProvider,
      Provider<CatalogCacheDao> daoProvider) {
    return new RetiradoDelCatalogo_Factory(upstreamProvider, daoProvider);
  }

  public static RetiradoDelCatalogo newInstance(UpstreamRepository upstream, CatalogCacheDao dao) {
    return new RetiradoDelCatalogo(upstream, dao);
  }
}

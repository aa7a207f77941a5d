/*
 * Dagger factory that builds NormalizacionPendiente from a CatalogCacheDao supplied by a provider.
 * get asks the provider on every call and constructs a new object, so any singleton reuse recorded
 * in the scope metadata has to come from whatever wraps this factory.
 */
package com.dorvivik.core.network.cache;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NormalizacionPendiente_Factory implements Factory<NormalizacionPendiente> {
  private final Provider<CatalogCacheDao> daoProvider;

  private NormalizacionPendiente_Factory(Provider<CatalogCacheDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public NormalizacionPendiente get() {
    // The dao is fetched here rather than in the constructor, so the provider is consulted only
    // when an instance is requested.
    return newInstance(daoProvider.get());
  }

  public static NormalizacionPendiente_Factory create(Provider<CatalogCacheDao> daoProvider) {
    return new NormalizacionPendiente_Factory(daoProvider);
  }

  public static NormalizacionPendiente newInstance(CatalogCacheDao dao) {
    return new NormalizacionPendiente(dao);
  }
}

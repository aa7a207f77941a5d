/*
 * A Dagger Factory that builds UpstreamRepository through its constructor, resolving its one
 * OkHttpClient Provider on each get(). NetworkModule_ProvideUpstreamRepositoryFactory offers the
 * same type through a module method instead.
 */
package com.dorvivik.core.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class UpstreamRepository_Factory implements Factory<UpstreamRepository> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private UpstreamRepository_Factory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public UpstreamRepository get() {
    return newInstance(okHttpClientProvider.get());
  }

  public static UpstreamRepository_Factory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new UpstreamRepository_Factory(okHttpClientProvider);
  }

  /**
   * A plain constructor call; unlike the module-based factory it needs no null check, because a
   * constructor cannot return null.
   */
  public static UpstreamRepository newInstance(OkHttpClient okHttpClient) {
    return new UpstreamRepository(okHttpClient);
  }
}

/*
 * A Dagger Factory that obtains UpstreamRepository from NetworkModule's provideUpstreamRepository,
 * given one resolved OkHttpClient.
 */
package com.dorvivik.core.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkModule_ProvideUpstreamRepositoryFactory implements Factory<UpstreamRepository> {
  /**
   * The qualifier metadata is empty, so this Provider resolves the plain OkHttpClient binding, not
   * the PlayerHttpClient one.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private NetworkModule_ProvideUpstreamRepositoryFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public UpstreamRepository get() {
    return provideUpstreamRepository(okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideUpstreamRepositoryFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideUpstreamRepositoryFactory(okHttpClientProvider);
  }

  /**
   * Each call asks the module again, and a null result throws instead of being returned.
   */
  public static UpstreamRepository provideUpstreamRepository(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideUpstreamRepository(okHttpClient));
  }
}

/*
 * Supplies a LineaApiService by passing a Retrofit from its provider to
 * LineaNetworkModule.INSTANCE and rejecting a null result.
 */
package com.dorvivik.core.network.panel.linea;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class LineaNetworkModule_ProvideLineaApiServiceFactory implements Factory<LineaApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private LineaNetworkModule_ProvideLineaApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LineaApiService get() {
    // The Retrofit is fetched again on every call and no service is stored here, so whether
    // repeated calls share one service depends on the module method and any caching wrapper.
    return provideLineaApiService(retrofitProvider.get());
  }

  public static LineaNetworkModule_ProvideLineaApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new LineaNetworkModule_ProvideLineaApiServiceFactory(retrofitProvider);
  }

  /**
   * Static, so code that already holds a Retrofit can reach the module without a provider.
   */
  public static LineaApiService provideLineaApiService(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(LineaNetworkModule.INSTANCE.provideLineaApiService(retrofit));
  }
}

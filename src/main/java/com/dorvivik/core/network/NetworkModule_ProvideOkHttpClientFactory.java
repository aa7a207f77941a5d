/*
 * A Dagger Factory for the unqualified OkHttpClient binding. get() resolves a BearerInterceptor
 * and an EtvNetworkHealthDetector and passes both to NetworkModule.INSTANCE.provideOkHttpClient.
 */
package com.dorvivik.core.network;

import com.dorvivik.core.network.auth.BearerInterceptor;
import com.dorvivik.core.network.health.EtvNetworkHealthDetector;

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
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<BearerInterceptor> bearerInterceptorProvider;

  private final Provider<EtvNetworkHealthDetector> healthDetectorProvider;

  private NetworkModule_ProvideOkHttpClientFactory(
      Provider<BearerInterceptor> bearerInterceptorProvider,
      Provider<EtvNetworkHealthDetector> healthDetectorProvider) {
    this.bearerInterceptorProvider = bearerInterceptorProvider;
    this.healthDetectorProvider = healthDetectorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each call resolves both Providers again and asks the module for a client; the factory itself
    // holds no client.
    return provideOkHttpClient(bearerInterceptorProvider.get(), healthDetectorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<BearerInterceptor> bearerInterceptorProvider,
      Provider<EtvNetworkHealthDetector> healthDetectorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(bearerInterceptorProvider, healthDetectorProvider);
  }

  /**
   * Both dependencies feed one client. The player client factory takes the same two types but goes
   * through a separate module method. A null result throws instead of being returned.
   */
  public static OkHttpClient provideOkHttpClient(BearerInterceptor bearerInterceptor,
      EtvNetworkHealthDetector healthDetector) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(bearerInterceptor, healthDetector));
  }
}

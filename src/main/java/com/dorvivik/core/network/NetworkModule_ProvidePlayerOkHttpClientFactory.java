/*
 * A Dagger Factory for a second OkHttpClient binding marked with the PlayerHttpClient qualifier.
 * NetworkModule.INSTANCE.providePlayerOkHttpClient builds it from the same BearerInterceptor and
 * EtvNetworkHealthDetector types that the unqualified client uses.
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
@QualifierMetadata("com.dorvivik.core.network.PlayerHttpClient")
@DaggerGenerated
public final class NetworkModule_ProvidePlayerOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<BearerInterceptor> bearerInterceptorProvider;

  private final Provider<EtvNetworkHealthDetector> healthDetectorProvider;

  private NetworkModule_ProvidePlayerOkHttpClientFactory(
      Provider<BearerInterceptor> bearerInterceptorProvider,
      Provider<EtvNetworkHealthDetector> healthDetectorProvider) {
    this.bearerInterceptorProvider = bearerInterceptorProvider;
    this.healthDetectorProvider = healthDetectorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Resolves both Providers on each call, interceptor first, then asks the module; nothing is
    // cached in the factory.
    return providePlayerOkHttpClient(bearerInterceptorProvider.get(), healthDetectorProvider.get());
  }

  public static NetworkModule_ProvidePlayerOkHttpClientFactory create(
      Provider<BearerInterceptor> bearerInterceptorProvider,
      Provider<EtvNetworkHealthDetector> healthDetectorProvider) {
    return new NetworkModule_ProvidePlayerOkHttpClientFactory(bearerInterceptorProvider, healthDetectorProvider);
  }

  /**
   * Throws if the module method returns null, so an injected player client is never null.
   */
  public static OkHttpClient providePlayerOkHttpClient(BearerInterceptor bearerInterceptor,
      EtvNetworkHealthDetector healthDetector) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePlayerOkHttpClient(bearerInterceptor, healthDetector));
  }
}

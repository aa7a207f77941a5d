/*
 * Dagger factory that exposes CentralNetworkModule's CentralApiService binding. It holds a
 * Retrofit provider, and each get() fetches a Retrofit and asks the module's shared INSTANCE to
 * build the service from it.
 */
package com.dorvivik.core.network.central;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

/**
 * The Named qualifier metadata means the injected Retrofit is a named binding, not an unqualified
 * one.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class CentralNetworkModule_ProvideCentralApiServiceFactory implements Factory<CentralApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private CentralNetworkModule_ProvideCentralApiServiceFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CentralApiService get() {
    return provideCentralApiService(retrofitProvider.get());
  }

  public static CentralNetworkModule_ProvideCentralApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new CentralNetworkModule_ProvideCentralApiServiceFactory(retrofitProvider);
  }

  public static CentralApiService provideCentralApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(CentralNetworkModule.INSTANCE.provideCentralApiService(retrofit));
  }
}

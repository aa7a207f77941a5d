/*
 * Turns the Retrofit instance from the graph into a PuertaApiService by calling provideApi on the
 * PuertaNetworkModule singleton object. get resolves Retrofit and delegates to the static
 * provideApi.
 */
package com.dorvivik.core.network.panel.puerta;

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
public final class PuertaNetworkModule_ProvideApiFactory implements Factory<PuertaApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private PuertaNetworkModule_ProvideApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PuertaApiService get() {
    // Retrofit is fetched from its provider again on every call, and this factory caches nothing.
    return provideApi(retrofitProvider.get());
  }

  public static PuertaNetworkModule_ProvideApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new PuertaNetworkModule_ProvideApiFactory(retrofitProvider);
  }

  public static PuertaApiService provideApi(Retrofit retrofit) {
    // A null from the module method raises a NullPointerException here instead of being injected.
    return Preconditions.checkNotNullFromProvides(PuertaNetworkModule.INSTANCE.provideApi(retrofit));
  }
}

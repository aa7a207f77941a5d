/*
 * Exposes MarcaBlancaApiService to Dagger by delegating to the provideMarcaBlancaApiService method
 * of the MarcaBlancaNetworkModule singleton object, passing it the Retrofit instance the graph
 * supplies.
 */
package com.dorvivik.core.network.panel.marca;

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
public final class MarcaBlancaNetworkModule_ProvideMarcaBlancaApiServiceFactory implements Factory<MarcaBlancaApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private MarcaBlancaNetworkModule_ProvideMarcaBlancaApiServiceFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MarcaBlancaApiService get() {
    // Retrofit is resolved on every call, and the static method below does both the module call
    // and the null check.
    return provideMarcaBlancaApiService(retrofitProvider.get());
  }

  public static MarcaBlancaNetworkModule_ProvideMarcaBlancaApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new MarcaBlancaNetworkModule_ProvideMarcaBlancaApiServiceFactory(retrofitProvider);
  }

  public static MarcaBlancaApiService provideMarcaBlancaApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null service never enters the graph.
    return Preconditions.checkNotNullFromProvides(MarcaBlancaNetworkModule.INSTANCE.provideMarcaBlancaApiService(retrofit));
  }
}

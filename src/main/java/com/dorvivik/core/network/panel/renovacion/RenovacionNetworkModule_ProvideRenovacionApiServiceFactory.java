/*
 * Adapts RenovacionNetworkModule's provideRenovacionApiService method to the Factory interface:
 * get resolves a Retrofit from the stored provider, hands it to the module's single INSTANCE, and
 * rejects a null result. The Singleton scope metadata describes the binding, but this class itself
 * holds no cached service.
 */
package com.dorvivik.core.network.panel.renovacion;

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
public final class RenovacionNetworkModule_ProvideRenovacionApiServiceFactory implements Factory<RenovacionApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private RenovacionNetworkModule_ProvideRenovacionApiServiceFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RenovacionApiService get() {
    return provideRenovacionApiService(retrofitProvider.get());
  }

  public static RenovacionNetworkModule_ProvideRenovacionApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new RenovacionNetworkModule_ProvideRenovacionApiServiceFactory(retrofitProvider);
  }

  public static RenovacionApiService provideRenovacionApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers never receive a null service from this factory.
    return Preconditions.checkNotNullFromProvides(RenovacionNetworkModule.INSTANCE.provideRenovacionApiService(retrofit));
  }
}

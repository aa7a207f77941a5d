/*
 * Exposes the AvisosApiService binding declared in AvisosNetworkModule. get() takes a Retrofit
 * from its provider and asks the module's single INSTANCE to build the service. It then rejects a
 * null result before returning it.
 */
package com.dorvivik.core.network.panel.avisos;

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
public final class AvisosNetworkModule_ProvideAvisosApiServiceFactory implements Factory<AvisosApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private AvisosNetworkModule_ProvideAvisosApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AvisosApiService get() {
    return provideAvisosApiService(retrofitProvider.get());
  }

  public static AvisosNetworkModule_ProvideAvisosApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AvisosNetworkModule_ProvideAvisosApiServiceFactory(retrofitProvider);
  }

  public static AvisosApiService provideAvisosApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so a
    // missing service fails at injection time rather than at its first use.
    return Preconditions.checkNotNullFromProvides(AvisosNetworkModule.INSTANCE.provideAvisosApiService(retrofit));
  }
}

/*
 * Wraps SeguridadNetworkModule's provideSeguridadApiService as a Factory: get pulls a Retrofit
 * from its provider and lets the module's INSTANCE build the SeguridadApiService from it. The
 * qualifier metadata shows that a Named qualifier takes part in this binding.
 */
package com.dorvivik.core.network.panel.seguridad;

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
public final class SeguridadNetworkModule_ProvideSeguridadApiServiceFactory implements Factory<SeguridadApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private SeguridadNetworkModule_ProvideSeguridadApiServiceFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SeguridadApiService get() {
    return provideSeguridadApiService(retrofitProvider.get());
  }

  public static SeguridadNetworkModule_ProvideSeguridadApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new SeguridadNetworkModule_ProvideSeguridadApiServiceFactory(retrofitProvider);
  }

  public static SeguridadApiService provideSeguridadApiService(Retrofit retrofit) {
    // A null from the module method makes checkNotNullFromProvides throw NullPointerException
    // instead of returning, so consumers get either a non-null SeguridadApiService or a failure at
    // injection time.
    return Preconditions.checkNotNullFromProvides(SeguridadNetworkModule.INSTANCE.provideSeguridadApiService(retrofit));
  }
}

/*
 * Builds the TopApiService for dependency injection. get() takes a Retrofit from the injected
 * provider on each call and passes it to TopNetworkModule's provideTopApiService through the
 * static helper, which the graph can also call without a factory instance.
 */
package com.dorvivik.core.network.panel.top;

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
public final class TopNetworkModule_ProvideTopApiServiceFactory implements Factory<TopApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private TopNetworkModule_ProvideTopApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TopApiService get() {
    return provideTopApiService(retrofitProvider.get());
  }

  public static TopNetworkModule_ProvideTopApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new TopNetworkModule_ProvideTopApiServiceFactory(retrofitProvider);
  }

  public static TopApiService provideTopApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module returns null, so a missing service fails here
    // rather than at its first use.
    return Preconditions.checkNotNullFromProvides(TopNetworkModule.INSTANCE.provideTopApiService(retrofit));
  }
}

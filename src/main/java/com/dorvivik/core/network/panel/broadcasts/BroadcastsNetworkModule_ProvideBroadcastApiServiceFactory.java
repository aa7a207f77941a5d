/*
 * Exposes the BroadcastApiService binding from BroadcastsNetworkModule. get() pulls a Retrofit
 * from its provider and passes it to the module's INSTANCE. It returns the resulting service only
 * after a null check.
 */
package com.dorvivik.core.network.panel.broadcasts;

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
public final class BroadcastsNetworkModule_ProvideBroadcastApiServiceFactory implements Factory<BroadcastApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private BroadcastsNetworkModule_ProvideBroadcastApiServiceFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BroadcastApiService get() {
    return provideBroadcastApiService(retrofitProvider.get());
  }

  public static BroadcastsNetworkModule_ProvideBroadcastApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new BroadcastsNetworkModule_ProvideBroadcastApiServiceFactory(retrofitProvider);
  }

  public static BroadcastApiService provideBroadcastApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so a null
    // service never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(BroadcastsNetworkModule.INSTANCE.provideBroadcastApiService(retrofit));
  }
}

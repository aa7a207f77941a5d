/*
 * Supplies the VpnEndpointsApiService to the dependency graph. get() asks the injected Retrofit
 * provider for an instance and hands it to VpnPoolNetworkModule.provideVpnEndpointsApiService
 * through the static method, which can also be called with no factory instance.
 */
package com.dorvivik.core.network.panel.vpnpool;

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
public final class VpnPoolNetworkModule_ProvideVpnEndpointsApiServiceFactory implements Factory<VpnEndpointsApiService> {
  private final Provider<Retrofit> retrofitProvider;

  /**
   * Private, so instances come only from create().
   */
  private VpnPoolNetworkModule_ProvideVpnEndpointsApiServiceFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public VpnEndpointsApiService get() {
    return provideVpnEndpointsApiService(retrofitProvider.get());
  }

  public static VpnPoolNetworkModule_ProvideVpnEndpointsApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new VpnPoolNetworkModule_ProvideVpnEndpointsApiServiceFactory(retrofitProvider);
  }

  public static VpnEndpointsApiService provideVpnEndpointsApiService(Retrofit retrofit) {
    // A null from the module method becomes an exception from checkNotNullFromProvides instead of
    // being injected into the caller.
    return Preconditions.checkNotNullFromProvides(VpnPoolNetworkModule.INSTANCE.provideVpnEndpointsApiService(retrofit));
  }
}

/*
 * Supplies a DevicesApiService by taking a Retrofit from the injected provider and handing it to
 * DevicesNetworkModule.INSTANCE. get() keeps no instance of its own, so any single-instance
 * behaviour must come from whatever wraps this factory.
 */
package com.dorvivik.core.network.panel.devices;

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
public final class DevicesNetworkModule_ProvideDevicesApiServiceFactory implements Factory<DevicesApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private DevicesNetworkModule_ProvideDevicesApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DevicesApiService get() {
    return provideDevicesApiService(retrofitProvider.get());
  }

  public static DevicesNetworkModule_ProvideDevicesApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new DevicesNetworkModule_ProvideDevicesApiServiceFactory(retrofitProvider);
  }

  public static DevicesApiService provideDevicesApiService(Retrofit retrofit) {
    // checkNotNullFromProvides turns a null from the module method into a NullPointerException at
    // injection time, so a null never reaches a consumer.
    return Preconditions.checkNotNullFromProvides(DevicesNetworkModule.INSTANCE.provideDevicesApiService(retrofit));
  }
}

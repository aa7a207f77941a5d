/*
 * Assembles a DevicesRepository from five collaborators: the devices API service, a SecureStore, a
 * Gson, a DeviceIdentity and a SessionTokenProvider. get() resolves each provider and passes the
 * values to newInstance, which calls the repository constructor directly. create builds the
 * factory from providers, while newInstance lets callers that already hold the objects skip the
 * providers.
 */
package com.dorvivik.core.network.panel.devices;

import app.devicekey.DeviceIdentity;
import app.devicekey.SecureStore;
import app.devicekey.SessionTokenProvider;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DevicesRepository_Factory implements Factory<DevicesRepository> {
  private final Provider<DevicesApiService> apiServiceProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<DeviceIdentity> deviceIdentityProvider;

  private final Provider<SessionTokenProvider> sessionTokenProvider;

  private DevicesRepository_Factory(Provider<DevicesApiService> apiServiceProvider,
      Provider<SecureStore> secureStoreProvider, Provider<Gson> gsonProvider,
      Provider<DeviceIdentity> deviceIdentityProvider,
      Provider<SessionTokenProvider> sessionTokenProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.gsonProvider = gsonProvider;
    this.deviceIdentityProvider = deviceIdentityProvider;
    this.sessionTokenProvider = sessionTokenProvider;
  }

  @Override
  public DevicesRepository get() {
    // Providers are resolved in the order of the constructor's parameters, with one get() each per
    // call. No repository is stored here, so two calls yield two repositories unless a wrapper
    // caches the first.
    return newInstance(apiServiceProvider.get(), secureStoreProvider.get(), gsonProvider.get(), deviceIdentityProvider.get(), sessionTokenProvider.get());
  }

  public static DevicesRepository_Factory create(Provider<DevicesApiService> apiServiceProvider,
      Provider<SecureStore> secureStoreProvider, Provider<Gson> gsonProvider,
      Provider<DeviceIdentity> deviceIdentityProvider,
      Provider<SessionTokenProvider> sessionTokenProvider) {
    return new DevicesRepository_Factory(apiServiceProvider, secureStoreProvider, gsonProvider, deviceIdentityProvider, sessionTokenProvider);
  }

  /**
   * Argument order must match the DevicesRepository constructor exactly, and no argument is
   * checked for null.
   */
  public static DevicesRepository newInstance(DevicesApiService apiService,
      SecureStore secureStore, Gson gson, DeviceIdentity deviceIdentity,
      SessionTokenProvider sessionTokenProvider) {
    return new DevicesRepository(apiService, secureStore, gson, deviceIdentity, sessionTokenProvider);
  }
}

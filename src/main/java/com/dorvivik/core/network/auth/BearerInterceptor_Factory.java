/*
 * Dagger factory that builds a BearerInterceptor from a SessionTokenProvider and a DeviceIdentity.
 * create wraps the two providers, and get pulls one value from each and hands them to newInstance,
 * which calls the constructor.
 */
package com.dorvivik.core.network.auth;

import app.devicekey.DeviceIdentity;
import app.devicekey.SessionTokenProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The Singleton scope is only metadata for the component. get builds a new interceptor on every
 * call, so keeping a single instance is up to whatever wraps this factory.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class BearerInterceptor_Factory implements Factory<BearerInterceptor> {
  private final Provider<SessionTokenProvider> sessionTokenProvider;

  private final Provider<DeviceIdentity> deviceIdentityProvider;

  private BearerInterceptor_Factory(Provider<SessionTokenProvider> sessionTokenProvider,
      Provider<DeviceIdentity> deviceIdentityProvider) {
    this.sessionTokenProvider = sessionTokenProvider;
    this.deviceIdentityProvider = deviceIdentityProvider;
  }

  @Override
  public BearerInterceptor get() {
    // The providers are read on each call, in the same order as the constructor parameters.
    return newInstance(sessionTokenProvider.get(), deviceIdentityProvider.get());
  }

  public static BearerInterceptor_Factory create(
      Provider<SessionTokenProvider> sessionTokenProvider,
      Provider<DeviceIdentity> deviceIdentityProvider) {
    return new BearerInterceptor_Factory(sessionTokenProvider, deviceIdentityProvider);
  }

  public static BearerInterceptor newInstance(SessionTokenProvider sessionTokenProvider,
      DeviceIdentity deviceIdentity) {
    return new BearerInterceptor(sessionTokenProvider, deviceIdentity);
  }
}

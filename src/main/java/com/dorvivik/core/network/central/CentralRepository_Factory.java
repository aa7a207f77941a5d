/*
 * Dagger factory for CentralRepository. It combines a CentralApiService, a Gson and a SecureStore,
 * and passes the SecureStore as a Lazy so it is not created along with the repository.
 */
package com.dorvivik.core.network.central;

import com.google.gson.Gson;

import dagger.Lazy;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.devicekey.SecureStore;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CentralRepository_Factory implements Factory<CentralRepository> {
  private final Provider<CentralApiService> apiServiceProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private CentralRepository_Factory(Provider<CentralApiService> apiServiceProvider,
      Provider<Gson> gsonProvider, Provider<SecureStore> secureStoreProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.gsonProvider = gsonProvider;
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public CentralRepository get() {
    // DoubleCheck.lazy defers secureStoreProvider.get() until the first Lazy.get() and then
    // returns that same instance. Each factory get() wraps a new Lazy, so the cached instance is
    // held per repository.
    return newInstance(apiServiceProvider.get(), gsonProvider.get(), DoubleCheck.lazy(secureStoreProvider));
  }

  public static CentralRepository_Factory create(Provider<CentralApiService> apiServiceProvider,
      Provider<Gson> gsonProvider, Provider<SecureStore> secureStoreProvider) {
    return new CentralRepository_Factory(apiServiceProvider, gsonProvider, secureStoreProvider);
  }

  /**
   * Callers who use this path must supply their own Lazy for SecureStore.
   */
  public static CentralRepository newInstance(CentralApiService apiService, Gson gson,
      Lazy<SecureStore> secureStore) {
    return new CentralRepository(apiService, gson, secureStore);
  }
}

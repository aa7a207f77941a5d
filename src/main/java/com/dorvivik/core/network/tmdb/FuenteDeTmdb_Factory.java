/*
 * Builds FuenteDeTmdb objects for the dependency-injection graph from an application Context, a
 * SecureStore and a Retrofit instance. The component calls create once with three providers and
 * later calls get whenever it needs the object. get pulls one value from each provider and hands
 * them to newInstance, which calls the constructor with them in that order.
 */
package com.dorvivik.core.network.tmdb;

import android.content.Context;

import app.devicekey.SecureStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({"dagger.hilt.android.qualifiers.ApplicationContext", "javax.inject.Named"})
@DaggerGenerated
public final class FuenteDeTmdb_Factory implements Factory<FuenteDeTmdb> {
  private final Provider<Context> contextProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<Retrofit> retrofitProvider;

  private FuenteDeTmdb_Factory(Provider<Context> contextProvider,
      Provider<SecureStore> secureStoreProvider, Provider<Retrofit> retrofitProvider) {
    this.contextProvider = contextProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FuenteDeTmdb get() {
    // Every call asks all three providers again and constructs a new object. The singleton scope
    // recorded above is applied by the component that wraps this factory, so the factory itself
    // keeps no instance.
    return newInstance(contextProvider.get(), secureStoreProvider.get(), retrofitProvider.get());
  }

  public static FuenteDeTmdb_Factory create(Provider<Context> contextProvider,
      Provider<SecureStore> secureStoreProvider, Provider<Retrofit> retrofitProvider) {
    return new FuenteDeTmdb_Factory(contextProvider, secureStoreProvider, retrofitProvider);
  }

  // Static so the component can build the object directly when it already holds the three values;
  // the argument order must match the FuenteDeTmdb constructor.
  public static FuenteDeTmdb newInstance(Context context, SecureStore secureStore,
      Retrofit retrofit) {
    return new FuenteDeTmdb(context, secureStore, retrofit);
  }
}

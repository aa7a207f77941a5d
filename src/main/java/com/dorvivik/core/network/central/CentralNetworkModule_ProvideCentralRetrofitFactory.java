/*
 * Dagger factory for the Retrofit used by the central API. Each get() fetches an OkHttpClient and
 * a Gson from their providers and has CentralNetworkModule.INSTANCE build the Retrofit from them.
 */
package com.dorvivik.core.network.central;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;

/**
 * A Singleton scope and a Named qualifier are recorded here, yet the factory itself still builds a
 * new Retrofit on every get().
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class CentralNetworkModule_ProvideCentralRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private CentralNetworkModule_ProvideCentralRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are read on every call, so the Retrofit reflects whatever client and Gson
    // they yield at that moment.
    return provideCentralRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static CentralNetworkModule_ProvideCentralRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new CentralNetworkModule_ProvideCentralRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideCentralRetrofit(OkHttpClient okHttpClient, Gson gson) {
    return Preconditions.checkNotNullFromProvides(CentralNetworkModule.INSTANCE.provideCentralRetrofit(okHttpClient, gson));
  }
}

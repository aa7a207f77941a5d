/*
 * Provides the Retrofit instance for the Puerta network code. get resolves an OkHttpClient and a
 * Gson and passes them to provideRetrofit. That method calls the matching method on the
 * PuertaNetworkModule singleton object and rejects a null result.
 */
package com.dorvivik.core.network.panel.puerta;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class PuertaNetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private PuertaNetworkModule_ProvideRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // The OkHttpClient provider is called before the Gson provider, and neither value is cached by
    // this factory.
    return provideRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static PuertaNetworkModule_ProvideRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new PuertaNetworkModule_ProvideRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient okHttpClient, Gson gson) {
    // checkNotNullFromProvides throws a NullPointerException rather than let a null Retrofit reach
    // the services built from it.
    return Preconditions.checkNotNullFromProvides(PuertaNetworkModule.INSTANCE.provideRetrofit(okHttpClient, gson));
  }
}

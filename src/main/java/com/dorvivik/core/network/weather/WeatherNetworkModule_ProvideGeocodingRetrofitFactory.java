/*
 * Produces the Retrofit used for geocoding requests by passing an OkHttpClient and a Gson from its
 * providers to WeatherNetworkModule.INSTANCE.provideGeocodingRetrofit. Because the forecast
 * Retrofit has the same type and inputs, the Named qualifier metadata is what keeps the two
 * bindings distinct.
 */
package com.dorvivik.core.network.weather;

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
public final class WeatherNetworkModule_ProvideGeocodingRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private WeatherNetworkModule_ProvideGeocodingRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are resolved on every call; this class caches neither the inputs nor the
    // Retrofit it gets back.
    return provideGeocodingRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static WeatherNetworkModule_ProvideGeocodingRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new WeatherNetworkModule_ProvideGeocodingRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideGeocodingRetrofit(OkHttpClient okHttpClient, Gson gson) {
    // checkNotNullFromProvides turns a null result from the module into an immediate
    // NullPointerException instead of a failure later in service creation.
    return Preconditions.checkNotNullFromProvides(WeatherNetworkModule.INSTANCE.provideGeocodingRetrofit(okHttpClient, gson));
  }
}

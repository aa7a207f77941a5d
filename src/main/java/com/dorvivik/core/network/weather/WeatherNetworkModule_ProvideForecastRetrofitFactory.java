/*
 * Produces the Retrofit used for forecast requests by passing an OkHttpClient and a Gson from its
 * providers to WeatherNetworkModule.INSTANCE.provideForecastRetrofit. The Named qualifier metadata
 * keeps this binding apart from the geocoding Retrofit, which has the same type and the same two
 * inputs.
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
public final class WeatherNetworkModule_ProvideForecastRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private WeatherNetworkModule_ProvideForecastRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are resolved on every call, so each get returns whatever the module method
    // builds for the current client and Gson.
    return provideForecastRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static WeatherNetworkModule_ProvideForecastRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new WeatherNetworkModule_ProvideForecastRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideForecastRetrofit(OkHttpClient okHttpClient, Gson gson) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so the
    // failure shows up here and not later when a service is created from it.
    return Preconditions.checkNotNullFromProvides(WeatherNetworkModule.INSTANCE.provideForecastRetrofit(okHttpClient, gson));
  }
}

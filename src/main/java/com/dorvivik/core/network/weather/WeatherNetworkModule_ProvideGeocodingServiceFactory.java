/*
 * Creates the OpenMeteoGeocodingService from a Retrofit supplied by its provider, through
 * WeatherNetworkModule.INSTANCE.provideGeocodingService. EtvWeatherRepository_Factory takes the
 * result as its geocoding dependency. The Named qualifier metadata marks the Retrofit input as a
 * named binding.
 */
package com.dorvivik.core.network.weather;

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
public final class WeatherNetworkModule_ProvideGeocodingServiceFactory implements Factory<OpenMeteoGeocodingService> {
  private final Provider<Retrofit> retrofitProvider;

  private WeatherNetworkModule_ProvideGeocodingServiceFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public OpenMeteoGeocodingService get() {
    // Each call resolves the Retrofit again and asks the module for a new service.
    return provideGeocodingService(retrofitProvider.get());
  }

  public static WeatherNetworkModule_ProvideGeocodingServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new WeatherNetworkModule_ProvideGeocodingServiceFactory(retrofitProvider);
  }

  public static OpenMeteoGeocodingService provideGeocodingService(Retrofit retrofit) {
    // A null from the module is rejected here with a NullPointerException before any caller
    // receives it.
    return Preconditions.checkNotNullFromProvides(WeatherNetworkModule.INSTANCE.provideGeocodingService(retrofit));
  }
}

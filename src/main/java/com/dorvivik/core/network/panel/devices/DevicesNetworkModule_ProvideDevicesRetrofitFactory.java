/*
 * Builds the Retrofit used by the devices services from an OkHttpClient and a Gson, each taken
 * from its own provider and handed to DevicesNetworkModule.INSTANCE. The result is checked for
 * null before it is returned.
 */
package com.dorvivik.core.network.panel.devices;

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
public final class DevicesNetworkModule_ProvideDevicesRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private DevicesNetworkModule_ProvideDevicesRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so on every call the client provider is resolved
    // before the Gson provider, and neither value is cached here.
    return provideDevicesRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static DevicesNetworkModule_ProvideDevicesRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new DevicesNetworkModule_ProvideDevicesRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideDevicesRetrofit(OkHttpClient okHttpClient, Gson gson) {
    // A null from the module method is rejected with an exception rather than returned.
    return Preconditions.checkNotNullFromProvides(DevicesNetworkModule.INSTANCE.provideDevicesRetrofit(okHttpClient, gson));
  }
}

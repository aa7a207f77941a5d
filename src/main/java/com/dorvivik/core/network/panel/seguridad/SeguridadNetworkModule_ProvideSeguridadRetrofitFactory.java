/*
 * Turns SeguridadNetworkModule's provideSeguridadRetrofit into a Factory of Retrofit: get resolves
 * an OkHttpClient and a Gson, in that order, and passes both to the module's INSTANCE. Its output
 * type matches the Retrofit that SeguridadNetworkModule_ProvideSeguridadApiServiceFactory
 * consumes, and both bindings carry Named qualifier metadata.
 */
package com.dorvivik.core.network.panel.seguridad;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SeguridadNetworkModule_ProvideSeguridadRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private SeguridadNetworkModule_ProvideSeguridadRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // No Retrofit is kept between calls; a second get asks both providers again and builds another
    // Retrofit unless the graph applies the recorded Singleton scope.
    return provideSeguridadRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static SeguridadNetworkModule_ProvideSeguridadRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new SeguridadNetworkModule_ProvideSeguridadRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideSeguridadRetrofit(OkHttpClient okHttpClient, Gson gson) {
    // checkNotNullFromProvides turns a null Retrofit from the module into a NullPointerException
    // here, before any service can be created from it.
    return Preconditions.checkNotNullFromProvides(SeguridadNetworkModule.INSTANCE.provideSeguridadRetrofit(okHttpClient, gson));
  }
}

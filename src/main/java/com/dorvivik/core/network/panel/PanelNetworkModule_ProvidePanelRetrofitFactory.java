/*
 * Provides a Retrofit built from an OkHttpClient and a Gson by calling
 * PanelNetworkModule.INSTANCE.providePanelRetrofit(). get() resolves both providers stored by
 * create(), the client first, and passes them through providePanelRetrofit(), which also guards
 * against a null result.
 */
package com.dorvivik.core.network.panel;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * A javax.inject.Named qualifier is part of this binding, so other Retrofit bindings of the same
 * type are kept apart from it. The singleton scope is recorded as metadata and is not enforced by
 * this class.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PanelNetworkModule_ProvidePanelRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private PanelNetworkModule_ProvidePanelRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // If the OkHttpClient provider throws, the Gson provider is never asked.
    return providePanelRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static PanelNetworkModule_ProvidePanelRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new PanelNetworkModule_ProvidePanelRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  public static Retrofit providePanelRetrofit(OkHttpClient okHttpClient, Gson gson) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers never receive a null Retrofit from this path.
    return Preconditions.checkNotNullFromProvides(PanelNetworkModule.INSTANCE.providePanelRetrofit(okHttpClient, gson));
  }
}

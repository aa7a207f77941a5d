/*
 * Supplies the Retrofit declared by BroadcastsNetworkModule.provideBroadcastsRetrofit, built from
 * an OkHttpClient and a Gson taken from their providers. On each call, get() fetches the client
 * first and then Gson, and hands both to the module's INSTANCE. The Singleton scope noted in the
 * metadata is left to the wrapping component, so this class by itself builds a new Retrofit per
 * call.
 */
package com.dorvivik.core.network.panel.broadcasts;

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
public final class BroadcastsNetworkModule_ProvideBroadcastsRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private BroadcastsNetworkModule_ProvideBroadcastsRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are resolved on every call; if either one throws, the module method is never
    // reached.
    return provideBroadcastsRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static BroadcastsNetworkModule_ProvideBroadcastsRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    // Creating the factory only captures the providers, so neither the OkHttpClient nor the Gson
    // is obtained until get() runs.
    return new BroadcastsNetworkModule_ProvideBroadcastsRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  /**
   * The OkHttpClient argument is passed through unchanged along with Gson. A null return from the module
   * fails fast here.
   */
  public static Retrofit provideBroadcastsRetrofit(OkHttpClient okHttpClient, Gson gson) {
    return Preconditions.checkNotNullFromProvides(BroadcastsNetworkModule.INSTANCE.provideBroadcastsRetrofit(okHttpClient, gson));
  }
}
